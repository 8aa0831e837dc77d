/*
 * Wraps the billing service binding behind one helper whose calls share a single async flag, so
 * only one of the purchase, inventory and consume operations runs at a time. startSetup binds the
 * service and hands this helper to the service connection, and every later call goes through
 * billingService, which dispose clears. A purchase is split in two: launchPurchaseFlow opens the
 * checkout and remembers the request code and listener, and handleActivityResult later matches
 * that code and reports the outcome. The inventory and consume calls run on worker threads and
 * post their answers through a Handler made on the calling thread.
 */
package com.ralnelia.lohsy.ljsomsh.google.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.ralnelia.lohsy.sdk.PTLog;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3): setup, purchase flow, owned purchases,
 * consume. One asynchronous operation runs at a time.
 */
public final class IabHelper {
    /**
     * Codes 0 and 3 are the store's own; the negative codes are the helper's, below zero so they
     * stay apart from the store's codes.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryListener {
        void onInventoryQueried(IabResult result, Inventory inventory);
    }

    public interface ConsumeFinishedListener {
        void consumeFinished(Purchase purchase, IabResult result);
    }

    public interface ErrorCallback {
    }

    public static final class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    final Context context;
    /**
     * Package-visible so the service connection and inventory task can use it; dispose sets it
     * back to null.
     */
    IInAppBillingService billingService;
    /**
     * Read by the consume worker thread before it posts its answer.
     */
    boolean disposed;
    private boolean asyncInProgress;
    private String asyncOperation = "";
    private IabServiceConnection serviceConn;
    /**
     * The request code and listener form a pair that handleActivityResult matches against the
     * incoming result.
     */
    private int requestCode;
    private PurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        // The application context keeps the binding independent of any one activity and keeps no
        // activity alive.
        this.context = context.getApplicationContext();
    }

    void log(String msg) {
        PTLog.info("IabHelper: " + msg);
    }

    public void startSetup(SetupFinishedListener listener) {
        // The connection must exist before binding, because bindService takes it as the callback
        // target.
        serviceConn = new IabServiceConnection(this, listener);
        // bindService needs an explicit intent, so the package pins it to the store app.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // A false return means nothing was bound, so the connection is dropped to keep dispose
        // from unbinding it, and the listener hears code 3 before startSetup returns.
        if (!context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE)) {
            serviceConn = null;
            listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        // Set first, so a consume worker still running sees it and skips its callback.
        disposed = true;
        if (serviceConn != null) {
            // Unbinds only when a bind succeeded, since a failed startSetup leaves serviceConn
            // null.
            context.unbindService(serviceConn);
            serviceConn = null;
        }
        billingService = null;
        purchaseListener = null;
    }

    /**
     * Synchronized because worker threads call flagEndAsync while the calling thread may try to
     * start another operation.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    private static int getResponseCode(Bundle b) {
        // A missing bundle or key counts as OK (0). The cast through Number accepts either an
        // Integer or a Long, so a stored 7 gives 7.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
    }

    /**
     * Opens the store's checkout for sku; its answer comes back through handleActivityResult. The
     * async flag ends once the checkout is open, so the store's broadcasts can still be queried.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener,
                                   String payload) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            // API version 3 with the "inapp" item type; the payload is passed to the store
            // unchanged.
            Bundle bundle = billingService.getBuyIntent(3, context.getPackageName(), sku, "inapp", payload);
            int response = getResponseCode(bundle);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent intent = bundle.getParcelable("BUY_INTENT");
                // Both are stored before the checkout starts so the answer can be matched even if
                // it arrives quickly.
                this.requestCode = requestCode;
                this.purchaseListener = listener;
                // The empty fill-in intent and zero flag values leave the buy intent as the store
                // built it.
                act.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                flagEndAsync();
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException | RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to send intent: " + e);
        }
        // The flag ends before the listener runs, so the listener can start another operation
        // right away.
        flagEndAsync();
        listener.onPurchaseFinished(failure, null);
    }

    /**
     * True when the result is the checkout's answer; the purchase listener then hears it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        PurchaseFinishedListener listener = this.purchaseListener;
        // False leaves the result to other handlers: either the code differs or no purchase is
        // waiting.
        if (requestCode != this.requestCode || listener == null) {
            return false;
        }
        // Cleared before any callback, so a second result with the same code returns false and the
        // listener hears once.
        this.purchaseListener = null;
        // With no data intent the response becomes -1002 and the purchase data stays null.
        int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // Any result code other than RESULT_OK is reported as a user cancel, whatever the store's
        // response says.
        if (resultCode != Activity.RESULT_OK) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // A 0 response with no purchase data becomes -1002, so a failure never carries the OK
            // code; response 6 stays 6.
            listener.onPurchaseFinished(new IabResult(response == 0 ? IABHELPER_BAD_RESPONSE : response,
                    "Problem purchasing item."), null);
        } else {
            try {
                // The signature may be null; only malformed purchase JSON fails, and that is
                // reported as -1002.
                Purchase purchase = new Purchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
                listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * Lists the owned purchases on a worker thread; the listener hears on the calling thread.
     * Item details are not queried.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List moreSkus, QueryInventoryListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        // The Handler binds to the calling thread's Looper; querySkuDetails goes unused, while
        // moreSkus and the listener go to the task.
        new Thread(new InventoryQueryTask(this, moreSkus, listener, new Handler())).start();
    }

    int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        // Called on the inventory task's thread; a non-OK response returns its code and leaves the
        // inventory unchanged.
        Bundle owned = billingService.getPurchases(3, context.getPackageName(), "inapp", null);
        int response = getResponseCode(owned);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are paired by index, and a sku seen twice keeps the
            // later purchase.
            for (int i = 0; i < data.size(); i++) {
                inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
            }
        }
        return response;
    }

    /**
     * Consumes the purchase on a worker thread; the listener hears on the calling thread.
     */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        // Made here, on the calling thread, because the worker thread has no Looper to post back
        // to.
        final Handler handler = new Handler();
        new Thread(() -> {
            IabResult result;
            try {
                int response = billingService.consumePurchase(3, context.getPackageName(), purchase.getToken());
                // IabResult appends the code, so a 0 response for sku "gem" reads "Successful
                // consume of sku gem (response: 0)".
                result = new IabResult(response, (response == 0 ? "Successful consume of sku " : "Error consuming sku ")
                        + purchase.getSku());
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming: " + e);
            }
            // The flag ends even when the helper has been disposed, so a later operation can
            // start.
            flagEndAsync();
            final IabResult r = result;
            // After dispose the result is dropped and the listener is never called.
            if (!disposed) {
                handler.post(() -> listener.consumeFinished(purchase, r));
            }
        }).start();
    }
}
