package com.priveza.custom;

import androidx.activity.OnBackPressedCallback;

import com.priveza.activity.MainActivity;

/**
 * Back press: goes back in the page history, else asks to exit.
 */
public class BackPressedCallback extends OnBackPressedCallback {
    private final MainActivity activity;

    public BackPressedCallback(MainActivity activity) {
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
