/*
 * Holds one purchase's Play Billing data as strings, with the game's order, price and player, so
 * it can be kept as a database row and sent as form fields. RequestContent.googleCheckOrder reads
 * every field but id through the getters.
 */
package com.dalrivia.sdk.pay;

/**
 * One consumed purchase as stored in PurchaseDBDao and reported to the server.
 */
public class PurchaseDomain {
    /**
     * Row id; there is a setter but no getter, so code outside this class can set it but cannot
     * read it back.
     */
    private int id;
    private String developerPayload;
    /**
     * The store's order id, sent as orderId next to the game's own order id, which is sent as
     * gameOrderId.
     */
    private String orderId;
    private String originalJson;
    /**
     * Kept as text like purchaseTime; the tests store "1" and "0" here.
     */
    private String purchaseState;
    private String purchaseTime;
    private String purchaseToken;
    private String signature;
    private String sku;
    /**
     * The game order this purchase paid for. The form's order_id field comes from
     * googleCheckOrder's caller instead, so the two can differ; GooglePayTaskTest resends a row
     * under its own stored order.
     */
    private String gameOrderId;
    /**
     * The price the game charged, as text, sent as gamePrice.
     */
    private String gamePrice;
    /**
     * The player name, sent as userName.
     */
    private String userName;

    public void setId(int id) {
        this.id = id;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(String purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getGamePrice() {
        return gamePrice;
    }

    public void setGamePrice(String gamePrice) {
        this.gamePrice = gamePrice;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
