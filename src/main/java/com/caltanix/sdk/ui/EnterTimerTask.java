package com.caltanix.sdk.ui;

import android.os.Handler;
import android.os.Looper;

import com.ralnelia.lohsy.sdk.PTController;

import java.util.HashMap;
import java.util.TimerTask;

/**
 * The saved-users form's countdown: each run sends a tick to the "slot.appin.timer" slot on the
 * main thread.
 */
final class EnterTimerTask extends TimerTask {
    final PTController controller;

    EnterTimerTask(UsersForm f, PTController c) {
        controller = c;
    }

    @Override
    public final void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                controller.slotMessage("slot.appin.timer", new HashMap<String, Object>());
            }
        });
    }
}
