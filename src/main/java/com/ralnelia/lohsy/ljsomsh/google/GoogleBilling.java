/*
 * Google Play in-app billing channel for the platform. init registers the channel with the
 * controller and starts the helper setup; onSetupFinished then registers a purchases-updated
 * receiver and sets _setupDone, which pay needs. pay records the order and launches checkout. The
 * purchase is picked up either in onPurchaseFinished or, after a broadcast, in onInventoryQueried;
 * the first to call completeOrder sets _curPurchase, so the other skips it. A paid purchase goes
 * to the trade callback, whose later call to release consumes it, and consumeFinished then clears
 * the order. Every failure goes through failTrade.
 */
package com.ralnelia.lohsy.ljsomsh.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralnelia.lohsy.sdk.MOBillingType;
import com.ralnelia.lohsy.sdk.OrderInfo;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTError;
import com.ralnelia.lohsy.sdk.PTGoods;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.PTTradeCallBack;
import com.ralnelia.lohsy.sdk.PayChannel;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabBroadcastReceiver;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabHelper;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabResult;
import com.ralnelia.lohsy.ljsomsh.google.iab.Inventory;
import com.ralnelia.lohsy.ljsomsh.google.iab.Purchase;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;

public final class GoogleBilling
    implements PayChannel,
        PTConstants,
        IabBroadcastReceiver.BroadcastListener,
        IabHelper.QueryInventoryListener,
        IabHelper.PurchaseFinishedListener,
        IabHelper.SetupFinishedListener,
        IabHelper.ConsumeFinishedListener {
    /**
     * Catalog from setGoods, keyed by product identifier; tradeInfo prefers it to the goods on the
     * order.
     */
    private HashMap<String, PTGoods> _goods = new HashMap<>();
    private Context _context;
    private IabHelper _helper;
    private IabBroadcastReceiver _receiver;
    /**
     * Set only by a successful onSetupFinished; pay, handleActivityResult and onBroadcastReceived
     * do no store work while it is false.
     */
    private boolean _setupDone;
    /**
     * True from pay until failTrade or consumeFinished; the inventory and checkout callbacks act
     * only while it is set.
     */
    private boolean _orderPending;
    private PTTradeCallBack billingListener;
    private PayChannel.PayListener _listener;
    private OrderInfo _curOrder;
    /**
     * Null until completeOrder runs. Non-null means the pending order has already been answered,
     * so later callbacks leave it alone.
     */
    private Purchase _curPurchase;
    /**
     * Product identifier of the pending order, used to find its purchase in a queried inventory.
     */
    private String _tSKU;
    /**
     * Request code given to the checkout flow; its activity result comes back through
     * handleActivityResult.
     */
    private static final int REQUEST_PURCHASE = 10001;

    /**
     * Consumes the current purchase at the store once the platform has delivered it; the trade
     * listener hears the outcome in consumeFinished.
     */
    @Override
    public final void release() {
        Purchase purchase = this._curPurchase;
        if (this._helper == null || purchase == null) {
            PTLog.info("GBilling.release: no purchase to consume");
            return;
        }
        try {
            this._helper.consumeAsync(purchase, this);
        } catch (IabHelper.IabAsyncInProgressException exc) {
            // A store operation already in flight counts as a failed consume of this purchase.
            // consumeFinished then skips markConsumed but still clears the order.
            consumeFinished(purchase, new IabResult(IabHelper.IABHELPER_REMOTE_EXCEPTION, String.valueOf(exc)));
        }
    }

    /**
     * Binds the store's billing service with the context under "arg.context" and offers this
     * channel in the payment list; onSetupFinished hears the outcome.
     */
    public final boolean init(Map<String, Object> params) {
        Object context = params.get("arg.context");
        if (!(context instanceof Context)) {
            PTLog.info("GBilling.init: invalid context");
            return false;
        }
        // Keeps the application context, so neither the helper nor the receiver registered later
        // holds the calling activity.
        this._context = ((Context) context).getApplicationContext();
        this._helper = new IabHelper(this._context);
        // The channel is registered before setup completes; until onSetupFinished sets _setupDone,
        // pay fails every trade.
        PTController.instance().getBillings().put(MOBillingType.GOOGLE, this);
        // Setup runs asynchronously, so true here only means the context was accepted.
        this._helper.startSetup(this);
        return true;
    }

    @Override
    public final void setPayListener(PayChannel.PayListener listener)
    {this._listener = listener;}

    @Override
    public final void setTradeCallBack(PTTradeCallBack listener)
    {this.billingListener = listener;}

    /**
     * Opens the store's checkout for the order's product on activity, with the order id as the
     * developer payload.
     */
    @Override
    public final void pay(Activity activity, OrderInfo order) {
        // Without a finished setup the order is never recorded, and the failure goes straight to
        // the trade callback.
        if (this._helper == null || !this._setupDone) {
            failTrade("GBilling.pay: IabHelper is not setup");
            return;
        }
        // Clearing the last purchase lets both completion paths treat this order as unanswered.
        this._curOrder = order;
        this._curPurchase = null;
        this._orderPending = true;
        this._tSKU = order.getGoods().getIdentifier();
        try {
            // The platform order id is the developer payload, and the flow's answer reaches
            // onPurchaseFinished through handleActivityResult.
            this._helper.launchPurchaseFlow(activity, this._tSKU, REQUEST_PURCHASE, this, order.getOrderId());
        } catch (IabHelper.IabAsyncInProgressException exc) {
            // Another helper operation in progress fails this order at once.
            failTrade("GBilling.pay: " + exc.getMessage());
        }
    }

    public final void dispose() {
        // Unregisters the receiver from onSetupFinished and then releases the helper. Both fields
        // are nulled, so a second call does nothing.
        if (_receiver != null) {
            _context.unregisterReceiver(_receiver);
            _receiver = null;
        }
        if (_helper != null) {
            _helper.dispose();
            _helper = null;
        }
    }

    private void failTrade(String message) {
        PTLog.info(message);
        // Clearing the pending flag stops a late inventory or checkout callback from completing
        // this order.
        this._orderPending = false;
        this._curOrder = null;
        PTTradeCallBack listener = this.billingListener;
        if (listener == null) {
            PTLog.info("GBilling.choFailure: invalid trade listener");
            return;
        }
        // Every failure on this channel uses code 300105 and carries the logged message.
        listener.buyProductFailure(new PTError(
                300105,
                message));
    }

    /**
     * The paid purchase goes to the trade listener, which has the platform deliver it and then
     * calls release.
     */
    private void onPurchaseSuccess() {
        // Needs _curPurchase and _curOrder to be set, which completeOrder and pay guarantee on
        // this path.
        PTLog.info("GBilling.onPurchaseSuccess: " + this._curPurchase.getSku());
        PTTradeCallBack listener = this.billingListener;
        if (listener == null) {
            PTLog.info("GBilling.onPurchaseSuccess: invalid trade listener");
            return;
        }
        listener.buyProductSuccess(tradeInfo());
    }

    /**
     * Builds the map for the trade callback: channel id, order, product, and the store's raw
     * purchase JSON with its signature.
     */
    private Map<String, Object> tradeInfo() {
        Map<String, Object> info = new HashMap<>();
        PTGoods goods = this._goods.get(this._curPurchase.getSku());
        info.put("arg.channel", getChannelId());
        info.put("arg.order", this._curOrder);
        // A SKU that is not in the setGoods catalog falls back to the goods on the order.
        info.put("arg.product", goods != null ? goods : this._curOrder.getGoods());
        info.put("arg.purchase", this._curPurchase.getOriginalJson());
        info.put("arg.signature", this._curPurchase.getSignature());
        return info;
    }

    /**
     * The store's list of owned purchases: a paid purchase of the pending order's product
     * completes that order.
     */
    @Override
    public final void onInventoryQueried(IabResult result, Inventory inventory) {
        PTLog.info("GBilling.onIQ: " + result);
        // Skips failed queries, the case of no pending order, and an order that the checkout
        // callback has already answered.
        if (!result.isSuccess() || !this._orderPending || this._curPurchase != null) {
            return;
        }
        // Only the pending SKU counts; other owned purchases in the inventory are ignored.
        Purchase purchase = inventory.getPurchase(this._tSKU);
        if (purchase != null) {
            completeOrder(purchase);
        }
    }

    /**
     * The checkout is over, so the payment screen that hosted it closes; a pending order not yet
     * completed by the inventory is completed or failed here.
     */
    @Override
    public final void onPurchaseFinished(IabResult result, Purchase purchase) {
        PTLog.info("GBilling.onPF: " + result);
        // The payment screen closes even when the result is ignored below.
        PTActivity host = PTActivity.getActivity();
        if (host != null) {
            host.dismiss();
        }
        // An order that was already completed through the inventory, or already failed, is not
        // handled a second time.
        if (!this._orderPending || this._curPurchase != null) {
            return;
        }
        // An unsuccessful checkout ends the order through failTrade, with the store's message.
        if (!result.isSuccess()) {
            failTrade("GBilling.onPF: " + result.getMessage());
            return;
        }
        completeOrder(purchase);
    }

    /**
     * The store's answer to release: the platform has already delivered the order and told the
     * trade listener, so a failed consume is only logged; the order is done either way.
     */
    @Override
    public final void consumeFinished(Purchase purchase, IabResult result) {
        PTLog.info("GBilling.onCF: " + result);
        // The check compares references, so a consume answer for any other purchase leaves the
        // current order untouched.
        if (purchase != this._curPurchase) {
            return;
        }
        // Only a successful consume marks the order consumed; the state below is cleared in both
        // cases.
        if (result.isSuccess()) {
            this._curOrder.markConsumed();
        }
        this._orderPending = false;
        this._curOrder = null;
        this._curPurchase = null;
    }

    @Override
    public final void setGoods(PTGoods[] goods) {
        // Replaces the whole catalog. A later item with the same identifier overwrites an earlier
        // one.
        this._goods.clear();
        for (PTGoods item : goods) {
            this._goods.put(item.getIdentifier(), item);
        }
    }

    private void completeOrder(Purchase purchase) {
        PTLog.info("GBilling.completeOrder: " + purchase);
        // Set before the switch, so even a failed state marks the order as answered for the other
        // callback.
        this._curPurchase = purchase;
        int state = purchase.getPurchaseState();
        // Only state 0 reports success. Every other state fails the trade with its number in the
        // message; for example, state 1 gives "Unprocessed purchase state 1".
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
        // Before setup, results are not passed to the helper, and false tells the caller they were
        // not handled here.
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
        // A failed setup leaves _setupDone false, so pay keeps failing with the setup message.
        if(!result.isSuccess())
        {
            PTLog.info("GBilling.onISF: result is failure - " + result);
            return;
        }
        Context context = this._context;
        IabHelper helper = this._helper;
        IabBroadcastReceiver receiver = new IabBroadcastReceiver(this);
        // The store sends this action when purchases change; onBroadcastReceived then queries the
        // inventory again.
        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        context.registerReceiver(receiver, intentFilter);
        this._receiver = receiver;
        if(helper == null)
        {
            PTLog.info("GBilling.onISF: IabHelper is null");
            return;
        }
        this._setupDone = true;

        PTLog.info("GBilling.onISF: IAB setup success");
    }

    @Override
    public final void onBroadcastReceived() {
        PTLog.info("GBilling.receivedBroadcast");
        if(this._helper != null && this._setupDone)
        {
            try {
                // The query result arrives in onInventoryQueried, which checks it against the
                // pending order.
                this._helper.queryInventoryAsync(false, null, this);
            }
            catch (IabHelper.IabAsyncInProgressException exc)
            {
                // If another helper operation is running, the broadcast is only logged; the
                // checkout callback can still complete the order.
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
     * Ready means set up and in the middle of an order, not merely set up.
     */
    @Override
    public final boolean isReady()
    {return this._setupDone && this._orderPending;}

    @Override
    public final String getChannelId()
    {return "gp";}

    @Override
    public final void onReady() {
    }

    @Override
    public final boolean isSandbox() {
        return false;
    }

    @Override
    public final boolean isRefundSupported() {
        return false;
    }

}
