/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String purchaseToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // A JSON without purchaseToken throws here, unlike the library, whose getter gives an
        // empty string.
        this.purchaseToken = new JSONObject(jsonPurchaseInfo).getString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
