/*
 * Passes WebView page lifecycle events to an optional WebViewCallBack and decides how each
 * navigation is handled. URLs ending in a blocked suffix are dropped, URLs containing "t.me" are
 * sent to an external app through a view intent, and every other URL is loaded in the same
 * WebView.
 */
package com.priveza.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import callback.WebViewCallBack;

import constant.UrlConstants;

public class CustomWebClient extends WebViewClient {
    private final WebViewCallBack callBack;
    private final Activity mContext;

    public CustomWebClient(WebViewCallBack callBack, Activity mContext) {
        this.callBack = callBack;
        this.mContext = mContext;
    }

    private void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starts the viewer in a new task, separate from this activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.mContext.startActivity(intent);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (callBack != null) {
            callBack.onPageFinished(view, url);
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (callBack != null) {
            callBack.onPageStarted(view, url, favicon);
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (callBack != null) {
            callBack.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        for (String suffix : UrlConstants.BLOCKED_SUFFIXES) {
            // Lower-casing the URL makes the match case-insensitive, provided the suffixes are
            // lower-case.
            if (url.toLowerCase().endsWith(suffix)) {

                // Returning true without loading cancels the navigation, so the current page
                // stays.
                return true;
            }
        }

        if (url.contains("t.me")) {
            openInBrowser(url);
            return true;
        }

        // Loading here and returning true keeps every remaining link inside this WebView rather
        // than handing it to the system.
        view.loadUrl(url);
        return true;

    }
}
