/*
 * Background thread that sends a name and password to the server through the plugin's
 * serverConfig. It then passes the returned code and the filled info map to postResult under the
 * "account" kind.
 */
package com.ralnelia.lohsy.ljsomsh.base;

import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

/**
 * Started by loginWithAccount after loading is shown: logs in with a name and password.
 */
final class LoginWithAccountThread extends Thread {
    final Plugin plugin;
    final String username;
    final String pwd;
    final PTActivity activity;

    LoginWithAccountThread(Plugin plugin, String username, String pwd, String unuse, PTActivity activity) {
        this.plugin = plugin;
        this.username = username;
        this.pwd = pwd;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A new map for each run collects whatever the login call fills in, and that same map is
        // passed on to postResult.
        HashMap<String, Object> info = new HashMap<String, Object>();
        plugin.postResult("account", plugin.serverConfig.login(info, username, pwd), activity, info);
    }
}
