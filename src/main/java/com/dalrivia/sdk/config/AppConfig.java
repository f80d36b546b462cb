package com.dalrivia.sdk.config;

/**
 * Set by the game before paying. baseUrl is the SDK server's address that RequestContent posts to.
 */
public class AppConfig {
    /**
     * Static and unsynchronized: one global config shared by every payment.
     */
    public static String appId;
    public static String appKey;
    public static String order_id;
    public static String userName;
    /**
     * Give it without a trailing slash, because paths such as "/pay/googleCheckOrder" are appended
     * to it.
     */
    public static String baseUrl;
}
