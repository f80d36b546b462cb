/*
 * Tests GooglePayTask's pay, resend and restore paths under Robolectric, using the in-memory
 * BillingClient as the store, PayServer as the server and the real PurchaseDBDao. Each test starts
 * with a new server, an unpaid store and an empty purchase table. Every Handler message is
 * recorded as "what obj". Tests wait through await because server replies come from
 * RequestContent's thread and are then posted to the main looper.
 */
package com.dalrivia.sdk.pay;

import static com.dalrivia.sdk.pay.PurchaseDBDaoTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.model.PayInfo;
import com.dalrivia.server.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTaskTest {
    /**
     * Each entry is msg.what and msg.obj joined by one space, in the order they were handled.
     */
    private final List<String> mMessages = new ArrayList<String>();
    private PayServer mServer;
    private Activity mActivity;
    private GooglePayTask mTask;
    private PurchaseDBDao mDao;

    @Before
    public void setUp() throws Exception {
        mServer = new PayServer();
        AppConfig.appId = "1001";
        AppConfig.appKey = "key";
        AppConfig.order_id = "G-1";
        AppConfig.userName = "player";
        AppConfig.baseUrl = mServer.getUrl();
        // The paid flag is static, so it is reset here; otherwise one test's setPaid(true) would
        // carry into the next.
        BillingClient.setPaid(false);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mTask = new GooglePayTask(mActivity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mMessages.add(msg.what + " " + msg.obj);
            }
        });
        mDao = PurchaseDBDao.getInstance(mActivity);
        mDao.openDataBase();
        // The table is emptied so rows left by an earlier test are not resent by
        // queryPurchaseHistory.
        mDao.deleteAllData();
    }

    @After
    public void tearDown() {
        // Each test makes its own server on a new free port, so the old one is stopped here.
        mServer.stop();
    }

    private void googlePay(String productId) {
        PayInfo payInfo = new PayInfo();
        payInfo.setProductId(productId);
        payInfo.setAmount("6.99");
        mTask.googlePay(payInfo);
    }

    /** Runs the main looper until done holds, for five seconds at most: the server answers from another thread. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Runs queued work before the first check, then polls every 10 ms up to 500 times. It
        // returns quietly on timeout and leaves the asserts to fail.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void paidPurchaseIsCreditedAndItsRowDeleted() throws Exception {
        // Set before googlePay so the flow pays and the purchase reaches the server.
        BillingClient.setPaid(true);
        googlePay("coin_60");
        await(() -> !mMessages.isEmpty());

        assertEquals(List.of("102 支付成功"), mMessages);
        // order_id comes from AppConfig.order_id and gamePrice from PayInfo's amount of 6.99.
        assertEquals("G-1", mServer.getLastRequest().get("order_id"));
        assertEquals("6.99", mServer.getLastRequest().get("gamePrice"));
        // A credited purchase leaves no row; an empty table reads as null, not an empty list.
        assertNull(mDao.queryDataList());
    }

    @Test
    public void unpaidOrUnknownProductIsRefused() throws Exception {
        googlePay("coin_60");
        googlePay("");
        await(() -> mMessages.size() == 2);
        // The unpaid flow and the empty product id each give a what-9 message, in call order.
        assertEquals(List.of("9 支付取消", "9 未查詢到商品"), mMessages);

        // With the IS_PAY_TEST meta-data removed, googlePay throws SecurityException instead of
        // posting a message.
        shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName())
                .applicationInfo.metaData.remove("IS_PAY_TEST");
        assertThrows(SecurityException.class, () -> googlePay("coin_60"));
    }

    @Test
    public void resentRowGoesUnderItsOwnOrder() throws Exception {
        // The row's game order differs from AppConfig.order_id ("G-1"), so the check below shows
        // the row's own order is sent.
        mDao.insertData(row("GPA.1", "G-OLD"));
        mTask.queryPurchaseHistory();
        await(() -> mDao.queryDataList() == null);

        assertEquals("G-OLD", mServer.getLastRequest().get("order_id"));
        assertNull(mDao.queryDataList());
        // A credited resend deletes the row but sends no Handler message.
        assertEquals(List.of(), mMessages);
    }

    @Test
    public void rowStaysWhenServerRefusesOrIsUnreachable() throws Exception {
        mDao.insertData(row("GPA.1", "G-1"));
        mTask.queryPurchaseHistory();
        await(() -> mDao.queryDataList() == null);
        // PayServer credits an order id only once, so this second row with GPA.1 is refused. That
        // gives a what-9 failure message and keeps the row.
        mDao.insertData(row("GPA.1", "G-1"));
        mTask.queryPurchaseHistory();
        await(() -> mMessages.size() == 1);
        assertEquals(List.of("9 支付失敗"), mMessages);

        // With the server stopped the connection fails and RequestContent reports -1. That gives
        // the what-9 error message, and the row stays for a later try.
        mServer.stop();
        mTask.queryPurchaseHistory();
        await(() -> mMessages.size() == 2);
        assertEquals(List.of("9 支付失敗", "9 支付出錯"), mMessages);
        assertEquals(1, mDao.queryDataList().size());
    }

    @Test
    public void ownedPurchasesAreRestored() throws Exception {
        // Unpaid, so it yields the single cancel message expected at the end.
        googlePay("coin_60");
        BillingClient.setPaid(true);
        // A second client shares the process-wide owned purchases, so its two paid flows leave two
        // unconsumed purchases for queryPurchase to find.
        BillingClient store = BillingClient.newBuilder(mActivity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            }
        }).build();
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(new SkuDetails("coin_60")).build();
        store.launchBillingFlow(mActivity, params);
        store.launchBillingFlow(mActivity, params);

        mTask.queryPurchase();
        await(() -> mDao.queryDataList() == null);
        assertNull(mDao.queryDataList());
        // Restoring the two owned purchases empties the table and adds no Handler message.
        assertEquals(List.of("9 支付取消"), mMessages);
    }

    @Test
    public void facebookShareStartsAShare() {
        // Only checks that an ACTION_SEND intent was started.
        mTask.facebookShare();
        Intent share = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }
}
