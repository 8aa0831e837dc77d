package com.ralnelia.lohsy.ljsomsh.google.iab;

import java.util.HashMap;

/**
 * The purchases the store lists as owned, by sku.
 */
public final class Inventory {
    private final HashMap<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
