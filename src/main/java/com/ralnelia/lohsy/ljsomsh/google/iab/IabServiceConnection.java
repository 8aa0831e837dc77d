package com.ralnelia.lohsy.ljsomsh.google.iab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the billing service binding to IabHelper and reports the setup outcome to listener.
 */
final class IabServiceConnection implements ServiceConnection {
    final IabHelper.SetupFinishedListener listener;
    final IabHelper helper;

    @Override
    public final native void onServiceConnected(ComponentName name, IBinder binder);

    IabServiceConnection(IabHelper helper,
                         IabHelper.SetupFinishedListener l) {
        super();
        this.helper = helper;
        this.listener = l;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        final IabHelper helper = this.helper;
        helper.log("Billing service disconnected.");
        // Clearing the binder stops the helper from holding a disconnected service.
        helper.billingService = null;
    }
}
