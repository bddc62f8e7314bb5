/*
 * Robolectric tests of MainActivity's start-up: the settings and helpers the WebView gets, the
 * dialog shown when no network reports internet access, the draggable floating button and its
 * menu, and how back presses move through page history before asking to exit. Static helpers at
 * the top find the newest AlertDialog, read its title and press its buttons. START_URL is also
 * used by the client and bridge tests.
 */
package com.priveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.priveza.custom.CustomWebClient;
import com.priveza.custom.JSBridge;
import com.priveza.wbcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page the activity loads at start. The other test classes compare loaded URLs against it,
     * so it has to match what MainActivity loads.
     */
    public static final String START_URL = "https://portal.example/?invitationCode=0000000000000";

    /**
     * Returns null when no dialog has been shown in the test. The cast assumes the newest dialog
     * is an AlertDialog.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Idles the main looper after the click, so work the button posts, such as dismissing the
     * dialog or scheduling it again, has run before the test checks it.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsThePortalWithBridgeAndClient() {
        MainActivity activity;
        // CALLS_REAL_METHODS keeps WebView's static methods working while calls are recorded. The
        // check sits inside the try because closing the mock drops the record. It proves start-up
        // never turns on debugging of web contents.
        try (MockedStatic<WebView> webViews = mockStatic(WebView.class, CALLS_REAL_METHODS)) {
            activity = Robolectric.setupActivity(MainActivity.class);
            webViews.verify(() -> WebView.setWebContentsDebuggingEnabled(true), never());
        }
        ShadowWebView webView = shadowOf(activity.webView);

        // Right after start the loading view is shown and the error view hidden, since no page has
        // finished or failed yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.error).getVisibility());
        assertEquals(START_URL, webView.getLastLoadedUrl());
        // The bridge is registered under "external", the name the bundled error page calls into.
        assertTrue(webView.getJavascriptInterface("external") instanceof JSBridge);
        assertTrue(webView.getWebViewClient() instanceof CustomWebClient);
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
    }

    /**
     * With no active network the activity shows a "Network Settings" dialog. Its positive button
     * opens Wi-Fi settings. Its negative button hides the dialog only for a while: it is showing
     * again once five seconds of main-thread time have passed.
     */
    @Test
    public void withoutNetworkTheSettingsDialogShowsAndComesBack() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Network Settings", title(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Shown again so the negative button is pressed on a visible dialog.
        dialog.show();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // Advances the main looper's clock by five seconds, running anything scheduled within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dialog.isShowing());
    }

    /**
     * An active network that reports the internet capability is enough. No dialog appears, even
     * after the same five seconds in which the network dialog would come back.
     */
    @Test
    public void withNetworkNoDialogShows() {
        ConnectivityManager connectivity = connectivity();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Sends one synthetic touch event with down time 0 and no meta state, then idles so any
     * reaction the view posts has run.
     */
    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void floatingButtonOpensTheMenuAndStaysOnScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View fab = activity.findViewById(R.id.fab);

        // A press at (300, 400) released at (303, 402) moves 3 and 2 pixels, little enough to
        // count as a tap, so the menu opens.
        touch(fab, MotionEvent.ACTION_DOWN, 300, 400);
        touch(fab, MotionEvent.ACTION_UP, 303, 402);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The menu's exit item closes the popup and brings up the same exit confirmation as the
        // back key.
        popup.getContentView().findViewById(R.id.exit).performClick();
        assertFalse(popup.isShowing());
        assertEquals(activity.getString(R.string.confirm_title), title(latestDialog()));

        touch(fab, MotionEvent.ACTION_DOWN, 300, 400);
        // Dragging to (-500, 5000), far past the left and bottom edges, leaves the button clamped:
        // x ends at 0 and its bottom edge is at or above the display height. Because this was a
        // drag, the menu stays closed.
        touch(fab, MotionEvent.ACTION_MOVE, -500, 5000);
        touch(fab, MotionEvent.ACTION_UP, -500, 5000);
        assertEquals(0f, fab.getX(), 0f);
        assertTrue(fab.getY() + fab.getHeight() <= activity.getResources().getDisplayMetrics().heightPixels);
        assertFalse(popup.isShowing());
    }

    @Test
    public void backGoesBackInThePageElseAsksToExit() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowWebView webView = shadowOf(activity.webView);
        // Two history entries make canGoBack true, so the first back press calls goBack once
        // instead of asking to exit.
        webView.pushEntryToHistory(START_URL);
        webView.pushEntryToHistory("https://portal.example/page");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());

        // After that goBack the shadow history no longer allows going back, so this press opens
        // the exit confirmation instead.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.confirm_title), title(dialog));
        // The negative button keeps the activity running; the positive click further down finishes
        // it.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
