package com.ralnelia.lohsy.ljsomsh.base;

import android.app.Activity;

import com.ralnelia.lohsy.sdk.PTGoods;

import java.util.HashMap;

/**
 * Carries the goods, activity and extra params into a native run. All fields are final and set
 * only by the constructor.
 */
final class BuyProductThread extends Thread {
    final PTGoods goods;
    final Activity activity;
    final Plugin plugin;
    final HashMap params;
    BuyProductThread(Plugin proxy, PTGoods product, Activity activity, HashMap<String, Object> params) {
        this.plugin = proxy;
        this.goods = product;
        this.activity = activity;
        this.params = params;
    }
    @Override
    public final native void run();
}
