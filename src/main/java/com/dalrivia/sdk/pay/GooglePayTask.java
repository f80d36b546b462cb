/*
 * Runs an in-app purchase through Google Play Billing and reports each consumed purchase to the
 * game server, using a local SQLite table as a retry queue. googlePay stores the PayInfo, connects
 * the billing client, looks up the product's SKU details and launches the billing flow. The
 * listener set in init gets the result and passes each purchase to handlePurchase, which consumes
 * it, saves a row through PurchaseDBDao and sends it on through reportService. A row is deleted
 * only once the server accepts it, so queryPurchaseHistory can resend leftovers, while
 * queryPurchase picks up purchases Google still reports as owned; outcomes reach the caller as
 * Handler messages through PayRequest.sendData.
 */
package com.dalrivia.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.event.SendEvent;
import com.dalrivia.sdk.http.ApiRequestListener;
import com.dalrivia.sdk.model.GoogleCheck;
import com.dalrivia.sdk.model.PayInfo;
import com.dalrivia.sdk.sdk.PayRequest;
import com.dalrivia.sdk.sdk.RequestContent;
import com.dalrivia.sdk.utils.LogUtil;
import com.dalrivia.sdk.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class GooglePayTask {
    /**
     * Must be an Activity, because init casts it and the billing flow, server check and events all
     * need that Activity.
     */
    private Context mContext;
    private Handler mHandler;
    private BillingClient mBillingClient;
    private Activity mActivity;
    private CallbackManager mCallbackManager;
    /**
     * The shared PurchaseDBDao instance, assigned only in savePurchaseHistory or
     * queryPurchaseHistory, so closeDataBase does nothing before one of them has run.
     */
    private PurchaseDBDao mPurchaseDBDao;
    /**
     * Set by googlePay and read by savePurchaseHistory for the saved price, so it always reflects
     * the latest payment request.
     */
    private PayInfo mPayInfo;
    private PurchaseDomain mPurchaseDomain;

    public GooglePayTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        init();
    }

    private void init() {
        // A Context that is not an Activity throws ClassCastException here, inside the
        // constructor.
        mActivity = (Activity) mContext;

        // mPurchasesUpdatedListener is a field initializer, so it has already run before the
        // constructor body calls init and is non-null here.
        mBillingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(mPurchasesUpdatedListener)
                .build();
    }

    public void googlePay(final PayInfo payInfo) {

        // Only presence is checked: a missing or empty meta-data value throws before mPayInfo is
        // set or any connection starts, and the value is not used further here.
        String value = Utils.getMetaData(mContext, "IS_PAY_TEST");

        if (TextUtils.isEmpty(value)) {
            throw new SecurityException("====Manifest未填写IS_PAY_TEST值(1为测试订单，0为正式订单)=======");
        }

        mPayInfo = payInfo;
        // Each payment call opens a fresh connection and redoes the SKU lookup.
        linkGoogle(mPayInfo);
    }

    public void closeDataBase() {
        if (null != mPurchaseDBDao) {
            mPurchaseDBDao.closeDataBase();
        }
    }

    //購買結果回調，成功時拿到 purchase 數據
    PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            LogUtil.e("onPurchasesUpdated code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage());
            // An OK code with a null list falls through to the final branch and is reported as an
            // error.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                //處理付費邏輯
                for (Purchase purchase : purchases) {
                    // showPay is true here, so the success message is sent only after the server
                    // accepts the purchase.
                    handlePurchase(purchase, true);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                LogUtil.d("支付取消");
                PayRequest.sendData(9, "支付取消", mHandler);
            } else {
                // Handle any other error codes.
                PayRequest.sendData(9, "支付出錯", mHandler);
            }
        }
    };

    private void linkGoogle(final PayInfo payInfo) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup goes on to the SKU lookup; any other code ends the flow with a
                // code 9 message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //連接成功
                    LogUtil.d("linkGoogle:" + payInfo.getProductId());
                    querySkuDetails(payInfo.getProductId());
                } else {
                    PayRequest.sendData(9, "連接谷歌服務器失敗", mHandler);
                }
            }

            // A disconnect at any later point reports the same failure message as a failed setup.
            @Override
            public void onBillingServiceDisconnected() {
                //連接服務器失敗
                PayRequest.sendData(9, "連接谷歌服務器失敗", mHandler);
            }
        });
    }


    private void savePurchaseHistory(Purchase purchase, boolean showPay) {
        LogUtil.d("savePurchaseHistory");
        // getInstance returns the same DAO every time, but openDataBase builds a new helper and
        // reopens the database on each call.
        mPurchaseDBDao = PurchaseDBDao.getInstance(mContext);
        mPurchaseDBDao.openDataBase();
        // Each saved purchase gets its own PurchaseDomain, so reports that overlap keep their own
        // fields and each deletes its own row.
        mPurchaseDomain = new PurchaseDomain();
        mPurchaseDomain.setSku(purchase.getSku());
        mPurchaseDomain.setSignature(purchase.getSignature());
        mPurchaseDomain.setPurchaseToken(purchase.getPurchaseToken());
        mPurchaseDomain.setPurchaseTime(purchase.getPurchaseTime() + "");
        mPurchaseDomain.setPurchaseState(purchase.getPurchaseState() + "");
        mPurchaseDomain.setOriginalJson(purchase.getOriginalJson());
        mPurchaseDomain.setOrderId(purchase.getOrderId());
        mPurchaseDomain.setDeveloperPayload(purchase.getDeveloperPayload());
        // Game order id, price and user name come from AppConfig and mPayInfo as they stand when
        // the consume finishes, not from the Purchase.
        mPurchaseDomain.setGameOrderId(AppConfig.order_id);
        mPurchaseDomain.setGamePrice(mPayInfo.getAmount());
        mPurchaseDomain.setUserName(AppConfig.userName);
        // The row is written before the report, so it survives a failed report or a process kill
        // and can be resent later.
        mPurchaseDBDao.insertData(mPurchaseDomain);
        reportService(mPurchaseDomain, showPay);
    }

    /**
     * Resends every stored row with showPay false, so no success message is posted, though
     * failures still post code 9. Returns quietly when the table is empty or the query failed,
     * since both yield null.
     */
    public void queryPurchaseHistory() {
        mPurchaseDBDao = PurchaseDBDao.getInstance(mContext);
        mPurchaseDBDao.openDataBase();
        List<PurchaseDomain> purchases = mPurchaseDBDao.queryDataList();
        if (null == purchases || purchases.size() == 0) {
            return;
        }
        LogUtil.e("消费成功未上报数据:" + purchases.size());
        for (PurchaseDomain purchase : purchases) {
            reportService(purchase, false);
        }
    }

    private void reportService(final PurchaseDomain purchase, final boolean showPay) {
        LogUtil.d("reportService");
        // The order id sent is the row's own game order id, so a resent row keeps its order.
        RequestContent.get().googleCheckOrder(mActivity, AppConfig.appId, AppConfig.appKey, purchase.getGameOrderId(), purchase, new ApiRequestListener() {
            @Override
            public void onSuccess(Object obj) {
                GoogleCheck result = (GoogleCheck) obj;
                LogUtil.d("reportService:" + result.toString());

                // On acceptance the row is deleted by Google order id, which removes every row
                // sharing it. The purchase events fire even when showPay is false, using the
                // amount from the server response.
                if (result.isResult()) {
                    LogUtil.d("purchase:" + purchase.getOrderId());
                    mPurchaseDBDao.deleteData(purchase.getOrderId());
                    if (showPay)
                        PayRequest.sendData(102, "支付成功", mHandler);

                    SendEvent.purchaseEvent(mActivity, purchase.getOrderId(), result.getAmount() + "");
                    SendEvent.tabPurchaseEvent(mActivity, purchase.getOrderId(), result.getAmount() + "");
                } else {
                    if (mHandler != null) {
                        PayRequest.sendData(9, "支付失敗", mHandler);
                    }
                }
            }

            @Override
            public void onError(int code) {
                LogUtil.e("reportService:" + code);
                // A request error leaves the row in the table, so a later queryPurchaseHistory
                // retries it.
                PayRequest.sendData(9, "支付出錯", mHandler);
            }
        });
    }


    private void querySkuDetails(@NonNull final String id) {
        List<String> skuList = new ArrayList<String>();
        skuList.add(id);
        // A fixed second SKU is always queried as well; the loop below still selects only the
        // entry matching id.
        skuList.add("gas");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Query for a list of SKU details
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        //Google ProductId 獲取回來的返回值
                        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                            //未查詢到該項目
                            PayRequest.sendData(9, "未查詢到商品", mHandler);
                            return;
                        }
                        // If several entries match id, the last one wins.
                        SkuDetails skuDetails = null;
                        for (SkuDetails detail : skuDetailsList) {
                            if (id.equals(detail.getSku())) {
                                skuDetails = detail;
                            }
                        }
                        if (skuDetails != null) {
                            pay(skuDetails);

                        } else {
                            //未查詢到該項目
                            PayRequest.sendData(9, "未查詢到商品", mHandler);
                        }
                    }
                });
    }

    private void pay(SkuDetails skuDetails) {

        LogUtil.d("啟動支付");
        // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // The result is not returned here; it arrives in mPurchasesUpdatedListener.
        mBillingClient.launchBillingFlow(mActivity, billingFlowParams);

    }


    private void handlePurchase(final Purchase purchase, final boolean showPay) {
        // Pending or other states, and already acknowledged purchases, are skipped without any
        // message.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // Consuming, not just acknowledging, makes the item purchasable again; the
                // developer payload is passed through.
                final ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setDeveloperPayload(purchase.getDeveloperPayload())
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // Only a successful consume leads to saving and reporting; on failure a
                        // message goes out only when showPay is true, so the restore path stays
                        // silent.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            savePurchaseHistory(purchase, showPay);
                        } else {
                            if (showPay) {
                                PayRequest.sendData(9, "消費失敗", mHandler);
                            }
                        }
                    }
                };

                mBillingClient.consumeAsync(consumeParams, consumeResponseListener);
            }
        }
    }


    /**
     * Restores purchases still owned on the device, for example after a crash before consume. It
     * assumes the billing client is already connected.
     */
    public void queryPurchase() {
        // queryPurchases answers synchronously from the Play Store's local data; a non-OK code or
        // an empty list ends the restore.
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchasesResult.getPurchasesList().isEmpty()) {
            return;
        }

        for (Purchase purchase : purchasesResult.getPurchasesList()) {
            // showPay false keeps the restore quiet: no success message and no consume-failure
            // message.
            handlePurchase(purchase, false);
        }
    }

    /**
     * Builds a link share, shows it in AUTOMATIC mode and registers a callback whose three
     * handlers do nothing, so the outcome is never reported.
     */
    public void facebookShare() {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(""))
                .build();
        ShareDialog dialog = new ShareDialog(mActivity);
        dialog.show(content, ShareDialog.Mode.AUTOMATIC);
        dialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {

            }
        });
    }

}
