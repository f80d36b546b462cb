package com.dalrivia.sdk.model;

/**
 * What the game asks to buy: the Google Play product id and the price it charges for it.
 */
public class PayInfo {
    private String productId;
    /**
     * A decimal string such as "6.99", not a number.
     */
    private String amount;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
