/*
 * Robolectric tests of JSBridge, the object page JavaScript reaches as "external". They cover how
 * each analytics event string becomes a call to the analytics SDK, which inputs are dropped, how
 * the SDK follows the activity's lifecycle, and what retry does. The SDK singleton is replaced by
 * a mock through a static mock that is opened before and closed after every test.
 */
package com.priveza.custom;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebViewClient;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.priveza.activity.MainActivity;
import com.priveza.activity.MainActivityTest;
import com.priveza.wbcl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JSBridgeTest {

    /**
     * Returned by every AppsFlyerLib.getInstance() call while a test runs, so verify sees exactly
     * what the bridge sends.
     */
    private final AppsFlyerLib appsFlyer = mock(AppsFlyerLib.class);
    private MockedStatic<AppsFlyerLib> sdk;

    @Before
    public void mockSdk() {
        sdk = mockStatic(AppsFlyerLib.class);
        sdk.when(AppsFlyerLib::getInstance).thenReturn(appsFlyer);
    }

    /**
     * A static mock is bound to its thread and stays active until closed. One left open would make
     * the next test's mockStatic on the same class fail.
     */
    @After
    public void closeSdk() {
        sdk.close();
    }

    static JSBridge bridge(MainActivity activity) {
        return (JSBridge) shadowOf(activity.webView).getJavascriptInterface("external");
    }

    /**
     * Builds a map from alternating keys and values: values("a", 1, "b", 2) gives {a=1, b=2}. Keys
     * must be Strings, and an odd count throws on the missing last value.
     */
    static Map<String, Object> values(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void eachEventReachesTheSdkWithItsValues() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        JSBridge bridge = bridge(activity);

        // The type is matched without regard to case, since both LOGIN and register work.
        // content_name is sent as the customer user id. Comparing the whole map means no other
        // keys may be sent.
        bridge.callAnalysisEvents("{\"type\":\"LOGIN\",\"data\":{\"content_name\":\"user-42\"}}");
        verify(appsFlyer).logEvent(eq(activity), eq("af_login"),
                eq(values(AFInAppEventParameterName.CUSTOMER_USER_ID, "user-42")), any(AnalyticsEventListener.class));

        bridge.callAnalysisEvents("{\"type\":\"register\",\"data\":{\"content_name\":\"user-43\"}}");
        verify(appsFlyer).logEvent(eq(activity), eq("af_complete_registration"),
                eq(values(AFInAppEventParameterName.CUSTOMER_USER_ID, "user-43")), any(AnalyticsEventListener.class));

        // Purchases carry currency and revenue, with value sent as a float, so 19.99 arrives as
        // 19.99f.
        bridge.callAnalysisEvents("{\"type\":\"purchase\",\"data\":{\"content_name\":\"order-7\",\"currency\":\"USD\",\"value\":19.99}}");
        verify(appsFlyer).logEvent(eq(activity), eq("af_purchase"), eq(values(
                AFInAppEventParameterName.CUSTOMER_USER_ID, "order-7",
                AFInAppEventParameterName.CURRENCY, "USD",
                AFInAppEventParameterName.REVENUE, 19.99f)), any(AnalyticsEventListener.class));

        String firstPurchase = "{\"type\":\"first_purchase\",\"data\":{\"content_name\":\"order-8\",\"value\":5}}";
        // A JSON string holding URL-encoded event JSON is also accepted and decoded first.
        // first_purchase is logged under the same SDK name as purchase, and a missing currency
        // becomes INR.
        bridge.callAnalysisEvents("\"" + URLEncoder.encode(firstPurchase, StandardCharsets.UTF_8) + "\"");
        verify(appsFlyer).logEvent(eq(activity), eq("af_purchase"), eq(values(
                AFInAppEventParameterName.CUSTOMER_USER_ID, "order-8",
                AFInAppEventParameterName.CURRENCY, "INR",
                AFInAppEventParameterName.REVENUE, 5f)), any(AnalyticsEventListener.class));

        // Recharge maps to the add-to-cart event and sends its value as price instead of revenue.
        // An empty currency is replaced by INR, just as a missing one is.
        bridge.callAnalysisEvents("{\"type\":\"recharge\",\"data\":{\"content_name\":\"top-up-1\",\"currency\":\"\",\"value\":100}}");
        verify(appsFlyer).logEvent(eq(activity), eq("af_add_to_cart"), eq(values(
                AFInAppEventParameterName.CUSTOMER_USER_ID, "top-up-1",
                AFInAppEventParameterName.CURRENCY, "INR",
                AFInAppEventParameterName.PRICE, 100f)), any(AnalyticsEventListener.class));
    }

    @Test
    public void emptyUntypedOrMalformedInputLogsNothing() {
        JSBridge bridge = bridge(Robolectric.setupActivity(MainActivity.class));

        // Each input is dropped with no exception reaching the caller: empty text, no type, an
        // unknown type, cut-off JSON, a JSON array, and a content name holding a bare percent
        // sign.
        bridge.callAnalysisEvents("");
        bridge.callAnalysisEvents("{\"data\":{\"content_name\":\"user-42\"}}");
        bridge.callAnalysisEvents("{\"type\":\"share\",\"data\":{}}");
        bridge.callAnalysisEvents("{\"type\":");
        bridge.callAnalysisEvents("[\"login\"]");
        bridge.callAnalysisEvents("{\"type\":\"login\",\"data\":{\"content_name\":\"100%\"}}");
        verify(appsFlyer, never()).logEvent(any(), anyString(), anyMap(), any());
    }

    @Test
    public void sdkStartsAndPausesWithTheScreen() {
        // Creating and starting the activity starts the SDK with it, and pausing the activity
        // passes the pause on to the SDK.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        verify(appsFlyer).start(controller.get());
        controller.resume().pause();
        verify(appsFlyer).onPause(controller.get());
    }

    @Test
    public void retryLoadsTheStartPageFromTheErrorPageElseReloads() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // A load error followed by the page-finished event sets up the state in which retry starts
        // over.
        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", MainActivityTest.START_URL);
        client.onPageFinished(activity.webView, MainActivityTest.START_URL);

        // While the error page is current, retry loads the start URL again and shows the loading
        // view; a reload would only repeat the error page.
        bridge(activity).retry();
        assertEquals(MainActivityTest.START_URL, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());

        // Once the start page is loaded again, retry reloads the current page instead, and so does
        // the layout's retry button.
        bridge(activity).retry();
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());

        activity.findViewById(R.id.retry).performClick();
        assertEquals(2, shadowOf(activity.webView).getReloadInvocations());
    }
}
