/*
 * Forwards every broadcast it receives to the one listener given at construction, without reading
 * the intent or context; the receiver is registered and unregistered elsewhere.
 */
package com.ralnelia.lohsy.ljsomsh.google.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the store's purchases-updated broadcast and tells the listener.
 */
public final class IabBroadcastReceiver extends BroadcastReceiver {
    public interface BroadcastListener {
        void onBroadcastReceived();
    }

    private final BroadcastListener listener;

    public IabBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener turns each broadcast into a no-op.
        if (listener != null) {
            listener.onBroadcastReceived();
        }
    }
}
