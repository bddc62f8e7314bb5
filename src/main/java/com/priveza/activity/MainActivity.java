/*
 * Hosts one WebView that loads a fixed start page, with loading and error overlay views on top of
 * it, a floating button that opens a navigation popup, and dialogs for a missing network and for
 * exit confirmation. onCreate finds the views, configures the WebView, registers the back-press
 * callback, starts a handler loop that checks the network, shows the loading view and then loads
 * the start page. The WebPageCallback methods share the isError flag: onReceivedError sets it and
 * swaps in a bundled error page, onPageStarted clears it, and onPageFinished reads it to decide
 * whether to hide the error view and clear history. onDestroy stops the network loop and dismisses
 * any dialog or popup still showing.
 */
package com.priveza.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.appsflyer.AppsFlyerLib;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.priveza.custom.BackPressedCallback;
import com.priveza.custom.CustomTouchListener;
import com.priveza.custom.CustomWebClient;
import com.priveza.custom.JSBridge;
import com.priveza.wbcl.R;

import java.util.Objects;

import callback.WebPageCallback;

/**
 * Implements WebPageCallback so the page-event methods below can drive the overlays. The activity
 * is passed to JSBridge and CustomWebClient in onCreate.
 */
public class MainActivity extends AppCompatActivity implements WebPageCallback
{
    // Dialog for network state
    private AlertDialog networkStateDialog;
    /**
     * Both dialogs and the popup are built once on first use and then reused, so their listeners
     * are attached only once. onDestroy dismisses them and clears the references.
     */
    private AlertDialog exitDialog;
    private PopupWindow popupWindow;
    private static final int EXIT_INTERVAL = 2000;
    private boolean isError = false; // Flag for error
    private Handler handler; // Handler for network availability
    private Runnable networkCheckRunnable;
    private View error, loading; // Error page and loading page
    public WebView webView; // WebView instance
    public long lastBackPressedTime = 0; // Last time back button was pressed

    // Initialize network state check task
    private void checkNetworkState(){
        // Handler for network availability
        handler = new Handler();
        // The same Runnable instance is posted and later removed by reference, which is how
        // handler.removeCallbacks finds it.
        networkCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // Execute listen network
                checkNetworkStatus();
            }
        };
        // Execute listen network
        handler.post(networkCheckRunnable);
    }

    // Reload page
    private void reloadPage(View view) {
        // Used as the retry button's click handler; the View argument only matches the
        // OnClickListener signature. The loading overlay is shown before the reload so it covers
        // the page until onPageFinished hides it.
        if (webView != null) {
            // Display loading page
            if (loading.getVisibility() != View.VISIBLE)
                loading.setVisibility(View.VISIBLE);
            if (error.getVisibility() == View.VISIBLE)
                error.setVisibility(View.GONE);
            // Reload page
            webView.reload();
        }
    }

    // Check network state
    private void checkNetworkStatus() {
        // Get network connection manager
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts as unavailable, so a missing ConnectivityManager, no active network, or a network
        // without the internet capability all lead to the settings prompt.
        boolean isNetworkAvailable = false;
        // Check if network is connected
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // Get network capabilities
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                // Needs both a connected active network and NET_CAPABILITY_INTERNET; a connected
                // network whose capabilities come back null still counts as unavailable.
                if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    isNetworkAvailable = true;
                }
            }
        }
        // If network is available, remove pending checks, otherwise display network setting dialog
        if (isNetworkAvailable) {
            // Clears pending posts of the runnable. In both branches the postDelayed below
            // schedules the next check, so the loop runs every 5000 ms until onDestroy removes it.
            handler.removeCallbacks(networkCheckRunnable);
        } else {
            showNetworkSettingPrompt();
        }
        // Check network state every five seconds
        handler.postDelayed(networkCheckRunnable, 5000);
    }

    // Dialog for no network
    private void showNetworkSettingPrompt() {
        // Built once and afterwards only re-shown when hidden, so a failed check every five
        // seconds never stacks dialogs.
        if (networkStateDialog == null){
            // Build dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Network Settings");
            builder.setMessage("There is currently no network connection, please set up the network");
            // Not cancelable, so only the two buttons close it; a later failed check shows it
            // again.
            builder.setCancelable(false);
            // Open Wi-Fi settings
            builder.setPositiveButton("Set Network", (dialog, id) -> {
                // Opens the system Wi-Fi settings screen on top of this activity.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            });
            // Remind later
            builder.setNegativeButton("Remind later", (dialog, id) -> {});
            // Show dialog
            networkStateDialog = builder.show();
        } else if (!networkStateDialog.isShowing()){
            // Show dialog
            networkStateDialog.show();
        }
    }

    // Show exit dialog
    public final void showExitConfirmationDialog() {
        // Same build-once pattern as the network dialog. Confirming calls finishAffinity, which
        // finishes this activity and those below it in the task with the same affinity.
        if (exitDialog == null){
            // Build dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.confirm_title));
            builder.setMessage(getResources().getString(R.string.msg));
            // Confirm listener
            builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> finishAffinity());
            // Cancel listener
            builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            // Show dialog
            exitDialog = builder.show();
        } else if (!exitDialog.isShowing()) {
            // Show dialog
            exitDialog.show();
        }
    }

    /**
     * The anchor is the floating button passed by its click listener; each menu item acts and then
     * dismisses the popup.
     */
    private void showPopupMenu(View anchorView) {

        if (popupWindow == null) {
            // 加载 popup_menu.xml 布局
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null parent because the PopupWindow owns this view and gives it the
            // WRAP_CONTENT size.
            View popupView = inflater.inflate(R.layout.popup_menu, null);

            // 创建 PopupWindow
            popupWindow = new PopupWindow(
                    popupView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // 设置弹窗可被外部触摸取消
            popupWindow.setOutsideTouchable(true);
            // Focusable together with outside-touchable lets an outside tap or the back key
            // dismiss the popup.
            popupWindow.setFocusable(true);

            // 设置背景（可选）
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // 处理菜单项点击事件
            popupView.findViewById(R.id.forward).setOnClickListener(v -> {
                // 处理“前进”逻辑
                if (webView != null && webView.canGoForward()) {
                    // canGoForward and canGoBack are checked first, so a tap at either end of
                    // history only closes the popup.
                    webView.goForward();
                }
                popupWindow.dismiss();
            });

            popupView.findViewById(R.id.back).setOnClickListener(v -> {
                // 处理“回退”逻辑
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
                popupWindow.dismiss();
            });

            popupView.findViewById(R.id.refresh).setOnClickListener(v -> {
                // 处理“刷新”逻辑
                if (webView != null) {
                    webView.reload();
                }
                popupWindow.dismiss();
            });

            popupView.findViewById(R.id.exit).setOnClickListener(v -> {
                // 处理“退出”逻辑
                if (webView != null) {
                    // Exit does not finish directly; it goes through the confirmation dialog.
                    showExitConfirmationDialog();
                }
                popupWindow.dismiss();
            });

            // 显示 PopupMenu，位置在 anchorView 的下方
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, (int) anchorView.getX(), (int) (anchorView.getY() + popupWindow.getHeight()));
        }else if (!popupWindow.isShowing()) {
            // 显示 PopupMenu，位置在 anchorView 的下方
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, (int) anchorView.getX(), (int) (anchorView.getY() + popupWindow.getHeight()));
        }
}

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility", "ObsoleteSdkInt", "MissingInflatedId", "ResourceType"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Night mode follows the system only from API 29 (Android 10) on; older versions are
        // forced to light mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 跟随系统夜间模式
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        // Set up the page layout
        setContentView(R.layout.activity_main);
        error = findViewById(R.id.error);
        loading = findViewById(R.id.loading);
        FloatingActionButton floatingActionButton = findViewById(R.id.fab);
        webView = findViewById(R.id.wv);

        // Both the retry button and retry() reset the overlays, but only retry() swaps the bundled
        // error page for the start URL.
        findViewById(R.id.retry).setOnClickListener(this::reloadPage);
        floatingActionButton.setOnTouchListener(new CustomTouchListener(this));
        floatingActionButton.setOnClickListener(this::showPopupMenu);

        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this));

        // 设置网页背景色为黑色
        webView.setBackgroundColor(Color.parseColor(getResources().getString(R.color.black)));

        webView.getSettings().setJavaScriptEnabled(true); // 启用 JavaScript
        // HTTPS pages may not load HTTP subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); // 不允许混合内容
        webView.getSettings().setDomStorageEnabled(true); // 启用 localStorage 和 sessionStorage
        webView.getSettings().setAllowFileAccess(true); // 允许文件访问
        // Remote debugging follows the FLAG_DEBUGGABLE bit of the installed app, so non-debuggable
        // builds keep it off.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0); // 仅调试版启用调试模式
        // Pages reach the JSBridge methods through a global JavaScript object named external.
        webView.addJavascriptInterface(new JSBridge(this,this), "external"); // JS 交互
        webView.setWebViewClient(new CustomWebClient(this,this));
        webView.setWebChromeClient(new WebChromeClient());

        // The first check is posted, not run inline, so it runs on the main thread after onCreate
        // returns.
        checkNetworkState();

        // Stays visible until onPageFinished hides it.
        loading.setVisibility(View.VISIBLE);
        // retry() loads this same start URL when the error page is showing, so both places need
        // the same value.
        webView.loadUrl("https://portal.example/?invitationCode=0000000000000");
    }

    @Override
    public void onDestroy() {
        // The WebView field is not set to null after destroy, so the null checks in the other
        // methods still pass.
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }

        // Removing the pending posts stops the five-second network loop; otherwise the runnable
        // would keep firing after the activity is gone.
        if (handler != null) {
            handler.removeCallbacks(networkCheckRunnable);
            handler = null;
        }
        if (networkCheckRunnable != null) {
            networkCheckRunnable = null;
        }

        // Each dialog and the popup is dismissed before its reference is dropped, so no window
        // stays attached to the destroyed activity.
        if (networkStateDialog != null) {
            if (networkStateDialog.isShowing()) {
                networkStateDialog.dismiss();
            }
            networkStateDialog = null;
        }

        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }

        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    /**
     * Each new navigation clears isError, so an error from an earlier load does not keep the error
     * view up.
     */
    @Override
    @SuppressLint({"ResourceType"})
    public void onPageStarted(WebView webView, String url, Bitmap bitmap)
    {
        // Reset error state
        isError = false;
        // Set background
        webView.setBackgroundColor(Color.parseColor(getResources().getString(R.color.black)));
        // Hide error page if visible
        if (error.getVisibility() == View.VISIBLE)
            error.setVisibility(View.GONE);
    }

    /**
     * The background is reset after every load and the loading overlay is hidden whatever the
     * outcome.
     */
    @Override
    @SuppressLint({"ResourceType"})
    public void onPageFinished(WebView webView, String url){
        if ("".equalsIgnoreCase(url)) {
            // 也可以通过 JavaScript 直接隐藏元素
            webView.evaluateJavascript(
                    "document.querySelectorAll('div[class*=\"pwa-btn\"]').forEach(function(element) { " +
                            "element.style.display='none'; " +
                            "});",
                    null);
        }
        // Set background
        webView.setBackgroundColor(Color.parseColor(getResources().getString(R.color.black)));
        // Hide loading page if visible
        if (loading.getVisibility() == View.VISIBLE)
            loading.setVisibility(View.GONE);
        // Hide error page if visible and no error occurred
        if (!isError && error.getVisibility() == View.VISIBLE)
            error.setVisibility(View.GONE);
        // When an error was recorded, history is cleared so back navigation does not return to the
        // failed page.
        if (isError) {
            webView.clearHistory(); // 清空历史
        }
    }

    /**
     * Rather than showing the error view, this loads the bundled error_page.html asset into the
     * activity's WebView field.
     */
    @Override
    @SuppressLint({"ResourceType"})
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Set error state as true
        isError = true;

        webView.setBackgroundColor(Color.parseColor(getResources().getString(R.color.black)));

        // Load an exception UI
        this.webView.loadUrl("file:///android_asset/error_page.html");
        // Clearing history here keeps back navigation from landing on the failed URL.
        this.webView.clearHistory(); // 清空历史
    }

    @Override
    public void onPause() {
        // The analytics library is told about the pause before super.onPause, and is started
        // before super.onStart below.
        AppsFlyerLib.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    public void onStart() {
        AppsFlyerLib.getInstance().start(this);
        super.onStart();
    }

    /**
     * Called through WebPageCallback. Objects.requireNonNull throws if the WebView reports no
     * current URL.
     */
    @Override
    public void retry() {
        // Reload page
        if (webView != null) {
            // Display loading page
            if (loading.getVisibility() != View.VISIBLE)
                loading.setVisibility(View.VISIBLE);
            if (error.getVisibility() == View.VISIBLE)
                error.setVisibility(View.GONE);
            // Reload page, or load the start page when showing the error page
            if (Objects.requireNonNull(webView.getUrl()).equalsIgnoreCase("file:///android_asset/error_page.html")){
                // Reloading would only reload the error asset, so the start page is loaded
                // instead; the comparison ignores case.
                webView.loadUrl("https://portal.example/?invitationCode=0000000000000");
            }else {
                // Any other page is reloaded in place, which keeps its own URL and query.
                webView.reload();
            }
        }
    }

}
