// Stand-in for Google Play Billing's SkuDetails: the SKU that a billing flow buys.
package com.android.billingclient.api;

public class SkuDetails {
    private final String mSku;

    public SkuDetails(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
