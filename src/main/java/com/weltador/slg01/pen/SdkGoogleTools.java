/*
 * Drives Google Play Billing for one-time in-app products. init builds the BillingClient and
 * connects to it; after a successful setup it queries owned purchases. PayItem looks up one
 * product's details and launches the purchase flow. Purchases from either the query or the update
 * listener go through HandlePurchase, which consumes each one. After a successful consume it hands
 * a "payback|signature|json" string to MainGame.J2CPayBackJava and reports the selected price to
 * the tracking SDKs. The static name and price arrays are filled by MainGame.static_SetupPayment,
 * and init must run before PayItem or QueryPurchases because both use the client it creates.
 */
package com.weltador.slg01.pen;

import android.util.Log;

import cn.sybeno.trackingcode.android.SybeNoTrackingCode;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkGoogleTools {

    public static final String TAG = "NewGooglePay";
    /**
     * Holds the last PayItem argument split on commas; HandlePurchase reads StrSp[1] from this
     * most recent call as the payback text.
     */
    public String[] StrSp ;
    public int tIndex;
    private BillingClient billingClient;
    private BillingFlowParams billingFlowParams;
    public boolean isBillingSetupFinished = false;
    /**
     * Parallel arrays: index i holds a product id in one array and its display price in the other,
     * both set by MainGame.static_SetupPayment.
     */
    public static String[] STR_PAYNAMES;
    public static String[] STR_GOOGLE_PRICE;
    /**
     * Index of the product last chosen in PayItem, used by the details callback and
     * SendPurchaseToServer; its initial -1 makes SendPurchaseToServer skip reporting.
     */
    public static int s_PaySelector = -1;

    public SdkGoogleTools()
    {
    }

    /**
     * For "2,abc", product STR_PAYNAMES[2] is queried, and "abc" later prefixes the pay result.
     */
    public void PayItem(String PayName_Item)
    {
        StrSp = PayName_Item.split(",");
        tIndex = Integer.parseInt(StrSp[0]);
        s_PaySelector = tIndex;
        // 查询交易详情
        List<String> skuList = new ArrayList<>();
        skuList.add(STR_PAYNAMES[tIndex]);
        // Queries the details of a single in-app product, because the purchase flow can only be
        // launched with a SkuDetails object returned by this query.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType("inapp")
                .setSkusList(skuList).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                // Process the result.
                if (billingResult == null) {
                    return;
                }

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    int expectedSkuDetailsCount = skuList.size();

                    // No purchase flow is launched in this case.
                    if (null == skuDetailsList) {
                        Log.d(TAG, "onSkuDetailsResponse: "
                                + "Expected " + expectedSkuDetailsCount + ", "
                                + "Found null SkuDetails. "
                                + "Check to see if the SKUs you requested are correctly published "
                                + "in the Google Play Console.");
                    } else {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();
                            // Only the details whose id equals the selected product start the
                            // flow, on the activity held in MainGame.s_Game.
                            if (STR_PAYNAMES[s_PaySelector].equals(sku))//匹配商品Sku
                            {//匹配成功
                                // 匹配成功，发起交易
                                billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .build();
                                billingClient.launchBillingFlow(MainGame.s_Game, billingFlowParams);
                            }
                        }
                    }
                }
            }
        });
    }

    public void destroyGoogle()
    {
        // The client is ended and cleared only while it is connected.
        if (billingClient.isReady())
        {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public void init()
    {
        // The billing library requires pending purchases to be enabled before the client can be
        // built; results of the purchase flow arrive at purchasesUpdatedListener.
        billingClient = BillingClient.newBuilder(MainGame.s_Game).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        // 开启连接客户端
        if (!billingClient.isReady()) {
            // The connection is set up asynchronously. The flag and the purchase query follow only
            // an OK setup result, and a lost connection clears the flag without reconnecting.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // 连接成功
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        isBillingSetupFinished = true;
                        // 开启后查询交易情况
                        QueryPurchases();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    isBillingSetupFinished = false;
                }
            });
        }
    }

    // 查询交易结果
    public void QueryPurchases()
    {
        if (!billingClient.isReady())
        {
            Log.d(TAG, "queryPurchases: BillingClient is not ready");
        }
        // 增加监听，处理查询交易结果
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,new PurchasesResponseListener() {
            // Each returned purchase is passed to HandlePurchase.
            public void onQueryPurchasesResponse( BillingResult responseCode, List<Purchase> purchases )
            {
                Purchase purchase;

                if(purchases != null) {
                    for (int i = 0; i < purchases.size(); i++) {
                        purchase = purchases.get(i);

                        HandlePurchase( purchase );

                    }
                }else{

                    Log.d(TAG, "processPurchases: " + "with no purchases");
                }

            }
        });
    }

    /**
     * Receives the results of launchBillingFlow. Only an OK code is acted on, so cancelled or
     * failed flows end here without a report.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        public void onPurchasesUpdated( BillingResult result, List<Purchase> purchases ){
            if (result == null) {
                return;
            }

            int responseCode = result.getResponseCode();
            String debugMessage = result.getDebugMessage();
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {

                            HandlePurchase(purchase);
                        }
                    } else {
                        Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    }
            }
        }

    };

    /**
     * Consumes the purchase so the same product can be bought again, and reports it only after the
     * consume succeeds.
     */
    private void HandlePurchase( final Purchase purchase )
    {
        if(true)
        {
            //建立回調。
            ConsumeResponseListener listener = new ConsumeResponseListener()
            {
                public void onConsumeResponse( BillingResult responseCode, String purchaseToken ){
                    if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK )
                    {
                        String payback = "";
                        // The payback prefix stays empty when no PayItem call has supplied a
                        // second field, for example for a purchase found at connect time; that
                        // gives "|signature|json".
                        if (StrSp!=null && StrSp.length>=2 )
                        {
                            payback = StrSp[1];
                        }
                        // For payback "abc" this builds "abc|<signature>|<json>", which
                        // J2CPayBackJava forwards to native code on the GL thread.
                        String stringBack = payback+"|"+purchase.getSignature()+"|"+purchase.getOriginalJson();
                        MainGame.J2CPayBackJava(stringBack);
                        //向伺服器回報。
                        SendPurchaseToServer(s_PaySelector);
                    }
                }

            };

            //执行消耗
            ConsumeParams consumeParams =ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // The consume result arrives asynchronously in the listener above.
            billingClient.consumeAsync(consumeParams,listener);
        }

    }

    /**
     * Sends the chosen product's price, prefixed with "$", to the tracking SDK, and sends it as
     * af_price to AppsFlyer. An index outside the price table, such as -1 before any PayItem call,
     * skips both.
     */
    public void SendPurchaseToServer( int SelectPayItem )
    {
        //Player Pay Success
        if( SelectPayItem < STR_GOOGLE_PRICE.length && SelectPayItem >=0 )
        {
        	// SybeNo
            SybeNoTrackingCode.onEvent(MainGame.s_Game, "Player", "$"+STR_GOOGLE_PRICE[SelectPayItem], "PaymentCost");
            
            // AppsFlyer
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_price", STR_GOOGLE_PRICE[SelectPayItem]);
            AppsFlyerLib.getInstance().trackEvent(MainGame.s_AppContext, "af_purchase",eventValue);
        }

        
    }
}
