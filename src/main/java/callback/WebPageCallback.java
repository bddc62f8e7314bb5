package callback;

/**
 * The screen's name for WebViewCallBack: MainActivity implements it and is passed as the callback.
 */
public interface WebPageCallback extends WebViewCallBack {
}
