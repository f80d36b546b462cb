package com.dalrivia.sdk.model;

/**
 * The server's answer to a reported purchase: whether it credited the order, and for how much.
 */
public class GoogleCheck {
    private boolean result;
    /**
     * NaN when the server's JSON has no numeric amount, because RequestContent reads it with
     * optDouble.
     */
    private double amount;

    public GoogleCheck(boolean result, double amount) {
        this.result = result;
        this.amount = amount;
    }

    public boolean isResult() {
        return result;
    }

    public double getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "GoogleCheck{result=" + result + ", amount=" + amount + "}";
    }
}
