// Stand-in for Google Play Billing's Purchase: a new, unacknowledged in-app purchase of one SKU.
package com.android.billingclient.api;

import java.util.List;
import java.util.UUID;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final BillingResult mBillingResult;
        private final List<Purchase> mPurchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            mBillingResult = billingResult;
            mPurchasesList = purchasesList;
        }

        public int getResponseCode() {
            return mBillingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }

    private final String mSku;
    private final String mOrderId = "GPA." + UUID.randomUUID();
    private final String mPurchaseToken = UUID.randomUUID().toString();
    private final long mPurchaseTime = System.currentTimeMillis();

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    /**
     * Always PURCHASED here; Play Billing can also report a pending purchase.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getDeveloperPayload() {
        return "";
    }

    public String getOriginalJson() {
        return "{\"orderId\":\"" + mOrderId + "\",\"productId\":\"" + mSku + "\",\"purchaseTime\":" + mPurchaseTime
                + ",\"purchaseState\":" + getPurchaseState() + ",\"purchaseToken\":\"" + mPurchaseToken
                + "\",\"developerPayload\":\"\"}";
    }

    /**
     * Only the hex of the JSON's hashCode. Play Billing gives a Base64 signature of originalJson
     * made with the app's key.
     */
    public String getSignature() {
        return Integer.toHexString(getOriginalJson().hashCode());
    }
}
