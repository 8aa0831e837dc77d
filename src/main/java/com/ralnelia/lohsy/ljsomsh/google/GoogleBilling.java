package com.ralnelia.lohsy.ljsomsh.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralnelia.lohsy.sdk.OrderInfo;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTError;
import com.ralnelia.lohsy.sdk.PTGoods;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.PTTradeCallBack;
import com.ralnelia.lohsy.sdk.PayChannel;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabBroadcastReceiver;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabHelper;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabResult;
import com.ralnelia.lohsy.ljsomsh.google.iab.Inventory;
import com.ralnelia.lohsy.ljsomsh.google.iab.Purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * Google Play billing channel built on IabHelper. Setup, purchase, inventory and consume steps are
 * asynchronous and report back through the listener methods below.
 */
public final class GoogleBilling
    implements PayChannel,
        PTConstants,
        IabBroadcastReceiver.BroadcastListener,
        IabHelper.QueryInventoryListener,
        IabHelper.PurchaseFinishedListener,
        IabHelper.SetupFinishedListener,
        IabHelper.ConsumeFinishedListener {
    private HashMap<String, PTGoods> _goods = new HashMap<>();
    private Context _context;
    private IabHelper _helper;
    private IabBroadcastReceiver _receiver;
    private boolean _setupDone;
    private boolean _orderPending;
    private PTTradeCallBack billingListener;
    private PayChannel.PayListener _listener;
    private OrderInfo _curOrder;
    private Purchase _curPurchase;
    private String _tSKU;

    @Override
    public final native void release();

    public final native boolean init(Map<String, Object> params);

    @Override
    public final void setListener(PayChannel.PayListener listener)
    {this._listener = listener;}

    @Override
    public final void setTradeCallBack(PTTradeCallBack listener)
    {this.billingListener = listener;}

    @Override
    public final native void pay(Activity activity, OrderInfo order);

    /**
     * Releases the receiver and the helper and nulls each one, so a second dispose call does
     * nothing.
     */
    public final void dispose() {
        if (_receiver != null) {
            _context.unregisterReceiver(_receiver);
            _receiver = null;
        }
        if (_helper != null) {
            _helper.dispose();
            _helper = null;
        }
    }

    /**
     * Clears the pending flag and the current order before notifying. The channel then accepts a
     * new order even when no trade listener is set. Failures are reported with code 300105.
     */
    private void failTrade(String message) {
        PTLog.info(message);
        this._orderPending = false;
        this._curOrder = null;
        PTTradeCallBack listener = this.billingListener;
        if (listener == null) {
            PTLog.info("GBilling.choFailure: invalid trade listener");
            return;
        }
        listener.buyProductFailure(new PTError(
                300105,
                message));
    }

    private native void onPurchaseSuccess();

    @Override
    public final native void onInventoryQueried(IabResult result, Inventory inventory);
    @Override
    public final native void onPurchaseFinished(IabResult result, Purchase purchase);
    @Override
    public final native void consumeFinished(Purchase purchase, IabResult result);

    @Override
    public final native void setGoods(PTGoods[] goods);

    /**
     * The purchase is kept for the success path. Only state 0 completes the order; every other
     * state fails the trade, with the state number in the message.
     */
    private void completeOrder(Purchase purchase) {
        PTLog.info("GBilling.completeOrder: " + purchase);
        this._curPurchase = purchase;
        int state = purchase.getPurchaseState();
        switch (state) {
            case 0:
                onPurchaseSuccess();
                break;
            case 1:
                failTrade("Unprocessed purchase state 1");
                break;
            case 2:
                failTrade("Unprocessed purchase state 2");
                break;
            default:
                failTrade("Unprocessed purchase state " + state);
                break;
        }
    }

    public final boolean handleActivityResult(int request, int result, Intent data) {
        PTLog.info("GoogleBilling: billingActivityResult");
        // Activity results go to the helper only after setup has finished. Otherwise false tells
        // the caller the result was not consumed.
        if(this._helper != null && this._setupDone)
        {
            return this._helper.handleActivityResult(request, result, data);
        }
        else {
            PTLog.info("IabHelper is not setup");
            return false;
        }
    }

    @Override
    public final void onSetupFinished(IabResult result) {
        // On failure no receiver is registered and _setupDone stays false, so activity results and
        // broadcasts keep being refused.
        if(!result.isSuccess())
        {
            PTLog.info("GBilling.onISF: result is failure - " + result);
            return;
        }
        Context context = this._context;
        IabHelper helper = this._helper;
        // Listens for the store's purchases-updated broadcast, so purchase changes announced by
        // the store trigger an inventory query.
        IabBroadcastReceiver receiver = new IabBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        context.registerReceiver(receiver, intentFilter);
        this._receiver = receiver;
        if(helper == null)
        {
            PTLog.info("GBilling.onISF: IabHelper is null");
            return;
        }
        // The channel is only marked set up when a helper exists.
        this._setupDone = true;

        PTLog.info("GBilling.onISF: IAB setup success");
    }

    @Override
    public final void onBroadcastReceived() {
        PTLog.info("GBilling.receivedBroadcast");
        if(this._helper != null && this._setupDone)
        {
            try {
                // Queries inventory without item details. If another async operation is running,
                // the exception is logged and this refresh is dropped.
                this._helper.queryInventoryAsync(false, null, this);
            }
            catch (IabHelper.IabAsyncInProgressException exc)
            {
                PTLog.info("GBilling.receivedBroadcast: ".concat(String.valueOf(exc)));
            }
        }
        else
            PTLog.info("GBilling.receivedBroadcast: IabHelper is not setup");
    }

    @Override
    public final boolean isSetupDone()
    {return this._setupDone;}

    /**
     * Ready needs both a finished setup and a pending order.
     */
    @Override
    public final boolean isReady()
    {return this._setupDone && this._orderPending;}

    @Override
    public final String getChannelId()
    {return "gp";}

}
