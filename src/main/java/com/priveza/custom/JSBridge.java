/*
 * Exposes methods that page JavaScript calls to report analytics events and to request a retry.
 * Each call is posted to the UI thread, because JavascriptInterface methods run on a WebView
 * background thread. callAnalysisEvents URL-decodes the payload, strips surrounding quotes, reads
 * its "type" field, deserializes an Event wrapper with the matching bean and logs an AppsFlyer
 * event built from its data; retry forwards to the WebViewCallBack when one was given.
 */
package com.priveza.custom;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.priveza.bean.Event;
import com.priveza.bean.Login;
import com.priveza.bean.Purchase;
import com.priveza.bean.Recharge;
import com.priveza.bean.Register;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Objects;

import callback.WebViewCallBack;

import event.EventType;

import util.GsonUtils;

public class JSBridge {
    private final WebViewCallBack callBack;
    private final Activity mContext;
    public JSBridge(WebViewCallBack callBack, Activity context) {
        this.callBack = callBack;
        this.mContext = context;
    }

    @JavascriptInterface
    public void callAnalysisEvents(String json) {
        mContext.runOnUiThread(() -> {
            try {
                // Null or empty payloads are ignored.
                if (json == null || json.isEmpty()) {
                    return;
                }
                // 去掉首尾的引号
                String decodedJson = URLDecoder.decode(json, "UTF-8").replaceAll("^\"|\"$", "");

                // A payload that is not a JSON object throws, lands in the catch below, and the
                // event is dropped.
                JsonObject jsonObject = JsonParser.parseString(decodedJson).getAsJsonObject();

                // Payloads without a type are dropped.
                if (!jsonObject.has("type")) {
                    return;
                }

                String type = jsonObject.get("type").getAsString();


                // The type checks are separate ifs compared without case, so a type matching no
                // EventType action logs nothing.
                if (type.equalsIgnoreCase(EventType.LOGIN.getAction())) {
                    Event<Login> bean = GsonUtils.fromJson(decodedJson, new TypeToken<Event<Login>>() {
                    }.getType());
                    HashMap<String, Object> eventValue = new HashMap<>();
                    // The bean's content_name is sent as the customer user id; the register branch
                    // below does the same.
                    eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, bean.getData().getContentName());
                    AppsFlyerLib.getInstance().logEvent(mContext, "af_login", eventValue, new AnalyticsEventListener(4));
                }

                if (type.equalsIgnoreCase(EventType.REGISTER.getAction())) {
                    Event<Register> bean = GsonUtils.fromJson(decodedJson, new TypeToken<Event<Register>>() {
                    }.getType());
                    HashMap<String, Object> eventValue = new HashMap<>();
                    eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, bean.getData().getContentName());
                    AppsFlyerLib.getInstance().logEvent(mContext, "af_complete_registration", eventValue, new AnalyticsEventListener(5));
                }

                // Purchase and first-purchase types share the Purchase bean and are both logged as
                // af_purchase, with value as revenue and currency falling back to INR when absent
                // or empty.
                if (type.equalsIgnoreCase(EventType.PURCHASE.getAction()) || type.equalsIgnoreCase(EventType.FIRST_PURCHASE.getAction())) {
                    Event<Purchase> bean = GsonUtils.fromJson(decodedJson, new TypeToken<Event<Purchase>>() {
                    }.getType());
                    HashMap<String, Object> eventValue = new HashMap<>();
                    eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, bean.getData().getContentName());
                    eventValue.put(AFInAppEventParameterName.CURRENCY, bean.getData().getCurrency());
                    eventValue.put(AFInAppEventParameterName.REVENUE, bean.getData().getValue());
                    AppsFlyerLib.getInstance().logEvent(mContext, "af_purchase", eventValue, new AnalyticsEventListener(6));
                }

                if (type.equalsIgnoreCase(EventType.RECHARGE.getAction())) {
                    Event<Recharge> bean = GsonUtils.fromJson(decodedJson, new TypeToken<Event<Recharge>>() {
                    }.getType());
                    HashMap<String, Object> eventValue = new HashMap<>();
                    eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, bean.getData().getContentName());
                    eventValue.put(AFInAppEventParameterName.CURRENCY, bean.getData().getCurrency());
                    // Recharge reports its value under PRICE instead of REVENUE and is logged as
                    // af_add_to_cart, again with currency defaulting to INR.
                    eventValue.put(AFInAppEventParameterName.PRICE, bean.getData().getValue());
                    AppsFlyerLib.getInstance().logEvent(mContext, "af_add_to_cart", eventValue, new AnalyticsEventListener(7));
                }

            } catch (UnsupportedEncodingException | RuntimeException e) {
                Objects.requireNonNull(e.getMessage());
            }
        });

    }

    @JavascriptInterface
    public void retry() {
        // Runs on the UI thread; nothing happens when no callback was supplied.
        mContext.runOnUiThread(() -> {
            if (callBack != null) {
                callBack.retry();
            }
        });

    }
}
