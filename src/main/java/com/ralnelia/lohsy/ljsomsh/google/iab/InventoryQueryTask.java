/*
 * Runnable body of an asynchronous inventory query. It fills an Inventory from the helper's owned
 * purchases and turns the response code, or any exception, into an IabResult. It then ends the
 * helper's async operation and posts the listener call to the given handler, so the result arrives
 * on that handler's thread.
 */
package com.ralnelia.lohsy.ljsomsh.google.iab;

import android.os.Handler;

import java.util.List;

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

    /**
     * Lists the owned purchases, ends the helper's async operation and posts the result to the
     * listener on the handler, unless the helper was disposed meanwhile.
     */
    @Override
    public final void run() {
        final Inventory inventory = new Inventory();
        int response;
        try {
            // Any exception, not only a remote one, maps to IABHELPER_REMOTE_EXCEPTION below.
            response = helper.queryPurchases(inventory);
        } catch (Exception e) {
            helper.log("Error refreshing inventory: " + e);
            response = IabHelper.IABHELPER_REMOTE_EXCEPTION;
        }
        final IabResult result = new IabResult(response, response == IabHelper.BILLING_RESPONSE_RESULT_OK
                ? "Inventory refresh successful." : "Error refreshing inventory.");
        // The async operation ends on every path, failures included, before the listener runs.
        helper.flagEndAsync();
        // A helper disposed during the query posts nothing, so the listener is not called after
        // disposal.
        if (!helper.disposed && queryListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // On failure the listener gets a null inventory, so it must check the result
                    // first, as GoogleBilling's onInventoryQueried does.
                    queryListener.onInventoryQueried(result, result.isSuccess() ? inventory : null);
                }
            });
        }
    }
}
