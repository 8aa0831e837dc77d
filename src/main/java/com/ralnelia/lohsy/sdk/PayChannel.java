package com.ralnelia.lohsy.sdk;

import android.app.Activity;

/**
 * A billing channel the payment list offers (Google Play, web pay).
 */
public interface PayChannel {
    String getChannelId();

    void setPayListener(PayListener listener);

    void setTradeCallBack(PTTradeCallBack listener);

    void setGoods(PTGoods[] goods);

    void pay(Activity activity, OrderInfo order);

    void release();

    boolean isSetupDone();

    boolean isReady();

    void onReady();

    boolean isSandbox();

    boolean isRefundSupported();

    /**
     * Hears which channel the user chose for the pending order.
     */
    interface PayListener {
        void startBuyProduct(PayChannel pc);
    }
}
