package com.priveza.custom;

import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

/**
 * Reports the analytics SDK's answer to one logged event, named by its number.
 */
public class AnalyticsEventListener implements AppsFlyerRequestListener {
    private static final String TAG = "AppsFlyer";
    private final int event;

    public AnalyticsEventListener(int event) {
        this.event = event;
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "event " + event + " logged");
    }

    @Override
    public void onError(int code, String message) {
        Log.e(TAG, "event " + event + " failed: " + code + " " + message);
    }
}
