package callback;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Page events that CustomWebClient and JSBridge hand on to the screen.
 */
public interface WebViewCallBack {
    void onPageStarted(WebView webView, String url, Bitmap bitmap);

    void onPageFinished(WebView webView, String url);

    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    void retry();
}
