/*
 * Parses the JSON purchase data the store returned and keeps the raw string and signature
 * alongside it. It also carries the item type, which IabHelper passes in separately from the JSON.
 */
package com.alvolor.unityplugins.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, read from the purchase data the store signed.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        // Kept as received, since the store's signature covers this exact string.
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Bad JSON or a missing productId throws JSONException, which IabHelper reports as a bad
        // response.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mSku = json.getString("productId");
        // The token comes from "token" when present, otherwise from "purchaseToken", otherwise it
        // is empty; consume refuses an empty token.
        mToken = json.optString("token", json.optString("purchaseToken"));
        mDeveloperPayload = json.optString("developerPayload");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
