/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here). It answers
 * unpaid: the connection is OK, nothing is owned, SKU details come for the SKUs
 * asked, and a billing flow ends USER_CANCELED. Only a test's own call to
 * testSetNextPurchase or testAddOwnedPurchase makes a purchase exist; nothing in
 * the program calls them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static Purchase nextPurchase;
    private static final List<Purchase> owned = new ArrayList<Purchase>();

    public static synchronized void testSetNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    public static synchronized void testAddOwnedPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; the library's build() throws unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Marks ready and answers OK inside this call; the library connects in the background and
     * calls the listener later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + params.getSkuType() + "\"}"));
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /**
     * Ignores the activity and params, shows no purchase screen, and calls the purchases listener
     * before returning.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought;
        synchronized (BillingClient.class) {
            bought = nextPurchase;
            nextPurchase = null;
            if (bought != null) {
                owned.add(bought);
            }
        }
        if (bought != null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(bought));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled"), null);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * The SKU type is ignored and every owned purchase comes back.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        List<Purchase> copy;
        synchronized (BillingClient.class) {
            copy = new ArrayList<Purchase>(owned);
        }
        purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), copy);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    owned.remove(purchase);
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        consumeListener.onConsumeResponse(new BillingResult(code, ""), params.getPurchaseToken());
    }
}
