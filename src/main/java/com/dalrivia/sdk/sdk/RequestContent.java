/*
 * Sends a consumed purchase to the server as a URL-encoded form POST and hands the parsed answer
 * to a listener. googleCheckOrder builds the form on the calling thread, then starts one new
 * thread per call to run post. post blocks on the connection and posts the outcome to the main
 * looper, so the listener always runs on the main thread. The address is read from
 * AppConfig.baseUrl only when post runs, so it must be set before any call.
 */
package com.dalrivia.sdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.http.ApiRequestListener;
import com.dalrivia.sdk.model.GoogleCheck;
import com.dalrivia.sdk.pay.PurchaseDomain;
import com.dalrivia.sdk.utils.LogUtil;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the SDK's server at AppConfig.baseUrl. Requests run on a background thread and answer
 * on the main looper.
 */
public class RequestContent {
    public static final String CHECK_ORDER_PATH = "/pay/googleCheckOrder";

    private static RequestContent mRequestContent;

    /**
     * Created on first use; the instance has no fields, so every caller shares one stateless
     * object.
     */
    public static RequestContent get() {
        if (mRequestContent == null) {
            mRequestContent = new RequestContent();
        }
        return mRequestContent;
    }

    /**
     * Reports a consumed purchase. onSuccess gets a GoogleCheck; onError gets the HTTP status, or
     * -1 when there was no answer or it could not be read.
     */
    public void googleCheckOrder(Activity activity, String appId, String appKey, String orderId,
                                 PurchaseDomain purchase, final ApiRequestListener listener) {
        // Each field ends with '&', so the form carries a trailing '&'. A null value becomes an
        // empty field, e.g. a null sku gives "sku=&".
        final String form = field("app_id", appId) + field("app_key", appKey) + field("order_id", orderId)
                + field("orderId", purchase.getOrderId()) + field("sku", purchase.getSku())
                + field("purchaseToken", purchase.getPurchaseToken()) + field("purchaseTime", purchase.getPurchaseTime())
                + field("purchaseState", purchase.getPurchaseState()) + field("originalJson", purchase.getOriginalJson())
                + field("signature", purchase.getSignature()) + field("developerPayload", purchase.getDeveloperPayload())
                + field("gameOrderId", purchase.getGameOrderId()) + field("gamePrice", purchase.getGamePrice())
                + field("userName", purchase.getUserName());
        // The form string is complete before the thread starts, so later changes to purchase do
        // not change what is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(CHECK_ORDER_PATH, form, listener);
            }
        }).start();
    }

    private static String field(String name, String value) {
        // UTF-8 encoding turns a space into '+' and '&' or '=' inside a value into %26 or %3D, so
        // a value cannot split the form.
        return name + "=" + URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8) + "&";
    }

    private void post(String path, String form, final ApiRequestListener listener) {
        // -1 means no usable answer; it is replaced only by a real status from the server.
        int status = -1;
        GoogleCheck check = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.baseUrl + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            // Any other status, e.g. 500, leaves check null, so the listener gets onError(500).
            if (status == HttpURLConnection.HTTP_OK) {
                // A body without a boolean result makes getBoolean throw JSONException, which ends
                // in onError(-1). A missing amount gives NaN from optDouble rather than an error.
                JSONObject json = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                check = new GoogleCheck(json.getBoolean("result"), json.optDouble("amount"));
            }
        } catch (Exception e) {
            LogUtil.e("post " + path + ": " + e);
            // Reset even after getResponseCode succeeded, so an unreadable 200 body reports -1
            // rather than 200.
            status = -1;
        }
        final int code = status;
        final GoogleCheck result = check;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any parsed answer counts as success, even one whose result is false; callers
                // must read isResult to see a refusal.
                if (result != null) {
                    listener.onSuccess(result);
                } else {
                    listener.onError(code);
                }
            }
        });
    }
}
