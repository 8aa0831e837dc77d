/*
 * Creates the web order off the caller's thread and posts its result code, under arg.return, to
 * the create-order slot that the webpay Plugin registers for.
 */
package com.ralnelia.lohsy.ljsomsh.webpay;

import com.ralnelia.lohsy.sdk.PTController;

import java.util.HashMap;

final class CreateOrderTask implements Runnable {
    final Plugin plugin;

    CreateOrderTask(Plugin plugin) {
        super();
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("arg.return", Plugin.createOrder(plugin, args));
        PTController.instance().slotMessage("slot_id_create_order_for_extral_plugin", args);
    }
}
