/*
 * Holds a product's price, read from one entry of the details list that IabHelper.querySkuDetails
 * fetches.
 */
package com.alvolor.unityplugins.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's price as the store lists it.
 */
public class SkuDetails {
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        // The amount is in millionths of the currency unit. Both fields are required, so a missing
        // one throws JSONException.
        mPriceAmountMicros = json.getLong("price_amount_micros");
        mPriceCurrencyCode = json.getString("price_currency_code");
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
