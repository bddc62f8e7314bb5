/*
 * Robolectric tests of the WebViewClient that MainActivity installs. Page events drive the loading
 * view, and a load error swaps in a bundled error page. Link clicks are blocked, handed to another
 * app, or loaded in place.
 */
package com.priveza.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import com.priveza.activity.MainActivity;
import com.priveza.activity.MainActivityTest;
import com.priveza.wbcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CustomWebClientTest {
    /**
     * Asset page the client loads in place of a page that fails.
     */
    static final String ERROR_PAGE = "file:///android_asset/error_page.html";

    @Test
    public void finishedPageHidesLoadingAndErrorShowsTheErrorPage() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();

        // A start followed by a finish leaves the loading view gone.
        client.onPageStarted(activity.webView, MainActivityTest.START_URL, null);
        client.onPageFinished(activity.webView, MainActivityTest.START_URL);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        // A host lookup failure loads the error page and clears history, so the back key finds no
        // earlier page to return to.
        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", MainActivityTest.START_URL);
        assertEquals(ERROR_PAGE, shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(shadowOf(activity.webView).wasClearHistoryCalled());
        // The error page's retry control calls external.retry(), reaching JSBridge through the
        // name it is registered under.
        try (InputStream page = activity.getAssets().open("error_page.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("external.retry()"));
        }
    }

    @Test
    public void linksAreBlockedOpenedOutsideOrLoaded() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();

        // The suffix check ignores case, so ".APK" is blocked just like ".apk". The call returns
        // true, the WebView keeps its last URL, and no activity starts.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://portal.example/app.APK"));
        assertEquals(MainActivityTest.START_URL, shadowOf(activity.webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An outside link is handed to the system as a VIEW intent with NEW_TASK set, while the
        // WebView stays on its page.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://t.me/portal"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://t.me/portal", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(MainActivityTest.START_URL, shadowOf(activity.webView).getLastLoadedUrl());

        // A link on the portal's own site is loaded into the WebView by the client itself, which
        // still returns true.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://portal.example/games"));
        assertEquals("https://portal.example/games", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
