/*
 * Runs the settings sync off the calling thread. AdConfig.sync does the network request, then the
 * result, which may be null, is posted with the activity to the controller as a "slot.alc.sync"
 * message.
 */
package com.ralnelia.lohsy.sdk;

import android.app.Activity;

import com.ralnelia.lohsy.ljsomsh.ad.AdConfig;

import java.util.HashMap;

final
class SyncThread extends Thread {

    final Activity activity;
    final ActivityLifecycleHandler host;
    final PTController controller;


    SyncThread(final ActivityLifecycleHandler host, final Activity activity, final PTController controller) {

        super();

        this.host = host;
        this.activity = activity;
        this.controller = controller;
    }


    @Override
    public final void run() {

        // Blocks this thread on network I/O. A null result means neither the server nor the saved
        // settings gave a config.
        final AdConfig config = AdConfig.sync(this.activity);

        {
            final HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("arg.return", config);
            args.put("arg.activity", this.activity);

            this.controller.slotMessage("slot.alc.sync", args);
        }
    }

}
