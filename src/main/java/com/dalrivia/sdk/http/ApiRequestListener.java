/*
 * Receives a request's outcome: a result object or an integer code.
 */
package com.dalrivia.sdk.http;

public interface ApiRequestListener {
    void onSuccess(Object obj);

    void onError(int code);
}
