/*
 * Parses the store's purchase JSON once in the constructor and keeps the raw string and signature
 * beside it; malformed data throws JSONException there. The getters use opt reads, so a missing
 * sku or token reads as "" and a missing state as 0.
 */
package com.ralnelia.lohsy.ljsomsh.google.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it (INAPP_PURCHASE_DATA) with its signature.
 */
public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String purchaseData, String signature) throws JSONException {
        this.originalJson = purchaseData;
        this.signature = signature;
        this.json = new JSONObject(purchaseData);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public String getToken() {
        return json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
