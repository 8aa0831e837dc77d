/*
 * Background thread that registers a name, password and invitation code through the plugin's
 * serverConfig. It then passes the code and the info map to postResult under "account", the same
 * kind the login thread uses.
 */
package com.ralnelia.lohsy.ljsomsh.base;

import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

/**
 * Started by registerAccount after loading is shown: makes the account, which then logs in.
 */
final class RegisterAccountThread extends Thread {
    final Plugin plugin;
    final String username;
    final String pwd;
    final String invitationCode;
    final PTActivity activity;

    RegisterAccountThread(Plugin plugin, String username, String pwd, String pwd2, String invitationCode, PTActivity activity) {
        this.plugin = plugin;
        this.username = username;
        this.pwd = pwd;
        this.invitationCode = invitationCode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        HashMap<String, Object> info = new HashMap<String, Object>();
        // register returns its code here before postResult runs, so the info map is already filled
        // when it is passed on with the activity given at construction.
        int code = plugin.serverConfig.register(info, username, pwd, invitationCode);
        plugin.postResult("account", code, activity, info);
    }
}
