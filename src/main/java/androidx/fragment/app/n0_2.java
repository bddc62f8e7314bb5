package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import com.priveza.activity.MainActivity;

/**
 * Back press: goes back in the page history, else asks to exit.
 */
public class n0_2 extends OnBackPressedCallback {
    private final MainActivity activity;

    public n0_2(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.showExitConfirmationDialog();
        }
    }
}
