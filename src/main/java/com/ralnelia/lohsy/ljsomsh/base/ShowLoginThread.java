package com.ralnelia.lohsy.ljsomsh.base;

import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

/**
 * Started by openAccountCenter after loading is shown.
 */
final class ShowLoginThread extends Thread {
    final PTActivity activity;
    final Plugin plugin;
    ShowLoginThread(Plugin plugin, PTActivity activity) {
        this.plugin = plugin;
        this.activity = activity;
    }
    
    /**
     * Logs in with this device's guest account.
     */
    @Override
    public final void run() {
        HashMap<String, Object> info = new HashMap<String, Object>();
        plugin.postResult("account", plugin.serverConfig.guestLogin(info), activity, info);
    }
}
