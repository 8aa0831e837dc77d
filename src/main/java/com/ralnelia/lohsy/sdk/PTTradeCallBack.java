package com.ralnelia.lohsy.sdk;

import java.util.Map;

/**
 * The game's listener for product lists, purchases and consumption.
 */
public interface PTTradeCallBack {
    void requestProductsSuccess(PTGoods[] list);

    void requestProductsFailure(PTError error);

    void buyProductSuccess(Map<String, Object> info);

    void buyProductFailure(PTError error);

    void consumeSuccess(Map<String, Object> info);

    void consumeFailure(PTError error);
}
