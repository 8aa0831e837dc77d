/*
 * Connection for an IabHelper's bind to the store billing service. On connect it stores the
 * service interface in the helper, asks whether in-app billing is supported for this package, and
 * passes the response code to the setup listener, such as GoogleBilling. On disconnect it drops
 * the interface, so the helper does not keep using a lost binder.
 */
package com.ralnelia.lohsy.ljsomsh.google.iab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

final class IabServiceConnection implements ServiceConnection {
    final IabHelper.SetupFinishedListener listener;
    final IabHelper helper;

    /**
     * Keeps the service's interface in the helper and checks that it bills in-app items (API 3); a
     * missing service fails setup as unavailable.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        helper.log("Billing service connected.");
        // A helper that was disposed before the bind completed is left untouched, and the listener
        // gets no answer.
        if (helper.disposed) {
            return;
        }
        // asInterface can return null, and the check below treats that as billing unavailable.
        helper.billingService = IInAppBillingService.Stub.asInterface(binder);
        int response;
        try {
            response = helper.billingService == null ? IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                    : helper.billingService.isBillingSupported(3, helper.context.getPackageName(), "inapp");
        } catch (RemoteException e) {
            // A remote failure during the check becomes IABHELPER_REMOTE_EXCEPTION, so setup still
            // reports a result instead of throwing.
            response = IabHelper.IABHELPER_REMOTE_EXCEPTION;
        }
        if (listener != null) {
            // Any code other than BILLING_RESPONSE_RESULT_OK reaches the listener as a failed
            // result with the v3 message.
            listener.onSetupFinished(new IabResult(response, response == IabHelper.BILLING_RESPONSE_RESULT_OK
                    ? "Setup successful." : "Error checking for billing v3 support."));
        }
    }

    IabServiceConnection(IabHelper helper,
                         IabHelper.SetupFinishedListener l) {
        super();
        this.helper = helper;
        this.listener = l;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        helper.log("Billing service disconnected.");
        // After this, the helper has no interface until the service connects again.
        helper.billingService = null;
    }
}
