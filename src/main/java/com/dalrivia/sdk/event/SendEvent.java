/*
 * Logs an order's amount to Facebook's AppEventsLogger as a valued event. It uses either the
 * standard purchase name or a custom one, and puts the order id in the event's parameters.
 */
package com.dalrivia.sdk.event;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * Logs credited purchases as Facebook app events.
 */
public class SendEvent {
    public static void purchaseEvent(Activity activity, String orderId, String amount) {
        logEvent(activity, "fb_mobile_purchase", orderId, amount);
    }

    public static void tabPurchaseEvent(Activity activity, String orderId, String amount) {
        logEvent(activity, "tab_purchase", orderId, amount);
    }

    private static void logEvent(Activity activity, String name, String orderId, String amount) {
        Bundle params = new Bundle();
        params.putString("order_id", orderId);
        // Double.parseDouble throws NumberFormatException for non-numeric text and
        // NullPointerException for a null amount.
        AppEventsLogger.newLogger(activity).logEvent(name, Double.parseDouble(amount), params);
    }
}
