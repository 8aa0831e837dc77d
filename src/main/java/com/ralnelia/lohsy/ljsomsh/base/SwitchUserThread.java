package com.ralnelia.lohsy.ljsomsh.base;

import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

/**
 * Started by switchUser after loading is shown: the server checks a saved account's token.
 */
final class SwitchUserThread extends Thread {
    final Plugin plugin;
    final PTUser user;
    final PTActivity activity;

    SwitchUserThread(Plugin plugin, PTUser user, PTActivity activity) {
        this.plugin = plugin;
        this.user = user;
        this.activity = activity;
    }

    @Override
    public final void run() {
        HashMap<String, Object> info = new HashMap<String, Object>();
        plugin.postResult("account", plugin.serverConfig.verifyUser(info, user), activity, info);
    }
}
