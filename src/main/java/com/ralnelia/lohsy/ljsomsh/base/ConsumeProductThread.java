package com.ralnelia.lohsy.ljsomsh.base;

import android.os.Handler;
import android.os.Looper;

import com.ralnelia.lohsy.sdk.OrderInfo;
import com.ralnelia.lohsy.sdk.PTController;

import java.util.HashMap;
import java.util.Map;

/**
 * Has the server deliver a paid order; once it has, the billing channel releases (consumes) the
 * purchase at the store, and the plugin's "consume" result tells the game.
 */
final class ConsumeProductThread extends Thread {
    final Plugin plugin;
    final Map<String, Object> info;

    ConsumeProductThread(Plugin plugin, Map<String, Object> info) {
        this.plugin = plugin;
        this.info = info;
    }

    @Override
    public final void run() {
        int code = plugin.serverConfig.consumeOrder(new HashMap<String, Object>(), (OrderInfo) info.get("arg.order"));
        if (0 == code) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PTController.instance().getBilling().release();
                }
            });
        }
        plugin.postResult("consume", code, null, info);
    }
}
