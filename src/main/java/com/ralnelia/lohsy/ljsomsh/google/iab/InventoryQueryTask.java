package com.ralnelia.lohsy.ljsomsh.google.iab;

import android.os.Handler;

import java.util.List;

/**
 * Holds what one inventory query needs: the helper, the SKU list, the listener and the handler.
 * This constructor always leaves errorCallback null.
 */
final class InventoryQueryTask implements Runnable {

    final IabHelper.QueryInventoryListener queryListener;
    final IabHelper.ErrorCallback errorCallback;
    final List skuList;
    final IabHelper helper;
    final Handler handler;

    InventoryQueryTask(IabHelper helper,
                       List skuList,
                       IabHelper.QueryInventoryListener l,
                       Handler handler) {
        super();
        this.helper = helper;
        this.errorCallback = null;
        this.skuList = skuList;
        this.queryListener = l;
        this.handler = handler;
    }

    @Override
    public final native void run();
}
