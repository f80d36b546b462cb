/*
 * Runs the SDK's pay flow under Robolectric against a local PayServer. It prints each message the
 * game's Handler receives.
 */
package com.dalrivia.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.model.PayInfo;
import com.dalrivia.sdk.pay.GooglePayTask;
import com.dalrivia.server.PayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What a game does: configure the SDK, create GooglePayTask in its Activity, resend unconfirmed
 * purchases, then pay, printing each result that reaches its Handler.
 * Run with: mvn -B test -Dtest=PayExample
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
    @Test
    public void run() throws Exception {
        // The server starts first so its port can go into AppConfig.baseUrl before GooglePayTask
        // sends anything.
        PayServer server = new PayServer();
        AppConfig.appId = "1001";
        AppConfig.appKey = "example-key";
        AppConfig.order_id = "G20261212001";
        AppConfig.userName = "player1";
        AppConfig.baseUrl = server.getUrl();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Bound to the main looper, so its messages arrive only when the test idles that looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                System.out.println(msg.what + " " + msg.obj);
            }
        };
        GooglePayTask task = new GooglePayTask(activity, handler);
        task.queryPurchaseHistory();

        // The empty id takes the product-not-found path; GooglePayTaskTest expects a what-9
        // message for it.
        for (String productId : new String[]{"coin_60", ""}) {
            PayInfo payInfo = new PayInfo();
            payInfo.setProductId(productId);
            payInfo.setAmount("0.99");
            System.out.println("googlePay(\"" + productId + "\"):");
            task.googlePay(payInfo);
            // Runs main-looper work queued so far, so messages already posted are printed before
            // the next pay. A server reply still travelling on RequestContent's thread may arrive
            // later.
            shadowOf(Looper.getMainLooper()).idle();
        }
        task.closeDataBase();
        server.stop();
    }
}
