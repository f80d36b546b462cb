// Stand-in for Google Play Billing's BillingClient (the library isn't served here). One in-memory
// store per process plays the device's Play Store. Payments answer unpaid (USER_CANCELED) unless a
// test calls setPaid(true).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
    private static boolean sPaid;

    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: whether launchBillingFlow pays. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /**
     * Reports OK at once on the caller's thread. Play Billing's client connects asynchronously and
     * can report a failure.
     */
    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    /**
     * Returns a product for every non-empty SKU without asking Play, so only an empty id is
     * unknown.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            if (!sku.isEmpty()) {
                details.add(new SkuDetails(sku));
            }
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /**
     * Calls the listener before returning, and the return value is the payment's outcome. Play
     * Billing's method only opens the purchase screen and reports the purchase to the listener
     * later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!sPaid) {
            BillingResult canceled = new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid");
            mListener.onPurchasesUpdated(canceled, null);
            return canceled;
        }
        Purchase purchase = new Purchase(params.getSkuDetails().getSku());
        synchronized (sOwned) {
            sOwned.put(purchase.getPurchaseToken(), purchase);
        }
        BillingResult ok = new BillingResult(BillingResponseCode.OK, "");
        mListener.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        return ok;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean owned;
        synchronized (sOwned) {
            owned = sOwned.remove(params.getPurchaseToken()) != null;
        }
        int code = owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        listener.onConsumeResponse(new BillingResult(code, ""), params.getPurchaseToken());
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"),
                    new ArrayList<Purchase>());
        }
        synchronized (sOwned) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""),
                    new ArrayList<Purchase>(sOwned.values()));
        }
    }
}
