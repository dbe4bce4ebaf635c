package com.alvolor.unityplugins.iap.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by sku, as a query of the store found them.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
