// Stands in for Google Play's billing service behind IInAppBillingService: keeps the purchases in
// memory. A buy opens a checkout that nobody can pay here, so it answers unpaid (purchaseState 2);
// only a test's own call to pay(sku) marks a purchase paid (state 0), which the store then announces
// with its PURCHASES_UPDATED broadcast. Owned (paid, unconsumed) purchases are listed and consumed.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingService extends Service {
    public static final String ACTION_CHECKOUT = "com.android.vending.billing.CHECKOUT";
    private static final List<JSONObject> purchases = new ArrayList<>();
    private static Context store;

    @Override
    public IBinder onBind(Intent intent) {
        store = this;
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle b = new Bundle();
                synchronized (purchases) {
                    if (find(packageName, sku, 0) != null) {
                        b.putInt("RESPONSE_CODE", 7); // item already owned
                        return b;
                    }
                    String token = packageName + "." + sku + "." + System.nanoTime();
                    try {
                        purchases.add(new JSONObject().put("orderId", "GPA." + (1000 + purchases.size()))
                                .put("packageName", packageName).put("productId", sku)
                                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 2)
                                .put("developerPayload", payload).put("purchaseToken", token));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    Intent page = new Intent(ACTION_CHECKOUT).setPackage(getPackageName()).putExtra("token", token);
                    b.putInt("RESPONSE_CODE", 0);
                    b.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, purchases.size(),
                            page, PendingIntent.FLAG_IMMUTABLE));
                }
                return b;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), sigs = new ArrayList<>();
                synchronized (purchases) {
                    for (JSONObject p : purchases) {
                        if (p.optString("packageName").equals(packageName) && p.optInt("purchaseState") == 0
                                && !p.optBoolean("consumed")) {
                            skus.add(p.optString("productId"));
                            data.add(p.toString());
                            // The signature is empty here, while Google Play returns a signature
                            // of each purchase's data.
                            sigs.add("");
                        }
                    }
                }
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", 0);
                b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
                return b;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                synchronized (purchases) {
                    for (JSONObject p : purchases) {
                        if (p.optString("purchaseToken").equals(purchaseToken) && p.optInt("purchaseState") == 0
                                && !p.optBoolean("consumed")) {
                            try {
                                p.put("consumed", true);
                            } catch (Exception e) {
                                throw new IllegalStateException(e);
                            }
                            return 0;
                        }
                    }
                }
                return 8; // item not owned
            }
        };
    }

    private static JSONObject find(String packageName, String sku, int state) {
        for (int i = purchases.size() - 1; i >= 0; i--) {
            JSONObject p = purchases.get(i);
            if (p.optString("packageName").equals(packageName) && p.optString("productId").equals(sku)
                    && p.optInt("purchaseState") == state && !p.optBoolean("consumed")) {
                return p;
            }
        }
        return null;
    }

    /** The checkout page's answer to its buy intent: the purchase as the store has it now. */
    public static Intent checkout(Intent page) {
        String token = page.getStringExtra("token");
        synchronized (purchases) {
            for (JSONObject p : purchases) {
                if (p.optString("purchaseToken").equals(token)) {
                    return new Intent().putExtra("RESPONSE_CODE", 0)
                            .putExtra("INAPP_PURCHASE_DATA", p.toString()).putExtra("INAPP_DATA_SIGNATURE", "");
                }
            }
        }
        return new Intent().putExtra("RESPONSE_CODE", 6);
    }

    /** A test's own call: the newest unpaid purchase of sku is paid, and the store announces it. */
    public static boolean pay(String sku) {
        synchronized (purchases) {
            for (int i = purchases.size() - 1; i >= 0; i--) {
                JSONObject p = purchases.get(i);
                if (p.optString("productId").equals(sku) && p.optInt("purchaseState") == 2) {
                    try {
                        p.put("purchaseState", 0);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    store.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
                    return true;
                }
            }
        }
        return false;
    }
}
