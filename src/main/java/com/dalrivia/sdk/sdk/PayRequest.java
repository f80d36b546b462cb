package com.dalrivia.sdk.sdk;

import android.os.Handler;

public class PayRequest {
    /**
     * Hands a result to the game's Handler: what is the code (9 failure, 102 success), obj the message.
     */
    public static void sendData(int what, String msg, Handler handler) {
        // Delivered on the handler's own looper. A null handler throws.
        handler.sendMessage(handler.obtainMessage(what, msg));
    }
}
