package com.ralnelia.lohsy.ljsomsh.base;

import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

/**
 * Started by bindAccount after loading is shown: gives the current guest account a name and
 * password; the account keeps its id.
 */
final class BindAccountThread extends Thread {
    final Plugin plugin;
    final String username;
    final String pwd;
    final PTActivity activity;

    BindAccountThread(Plugin plugin, String username, String pwd, PTActivity activity) {
        this.plugin = plugin;
        this.username = username;
        this.pwd = pwd;
        this.activity = activity;
    }

    @Override
    public final void run() {
        HashMap<String, Object> info = new HashMap<String, Object>();
        int code = plugin.serverConfig.bindAccount(info, username, pwd, SdkUtil.userParams(activity, plugin.getCurrentUser()));
        plugin.postResult("account", code, activity, info);
    }
}
