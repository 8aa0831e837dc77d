/*
 * Broadcast receiver that waits for one package and calls the InstallCallback when a received
 * intent's data names that package.
 */
package com.ralnelia.lohsy.ljsomsh.webpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PluginInstallListener extends BroadcastReceiver {

    public interface InstallCallback {
        public void onInstalled();
    }

    private String packageName;
    private InstallCallback callback;

    public PluginInstallListener(InstallCallback callback, String packageName) {
        this.callback = callback;
        this.packageName = packageName;
    }

    /**
     * A package broadcast for the awaited package tells the callback it is installed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // For a package: URI, getSchemeSpecificPart is the package name, so package:com.x gives
        // com.x. Intents without data are ignored.
        if (null != intent.getData() && packageName.equals(intent.getData().getSchemeSpecificPart())) {
            callback.onInstalled();
        }
    }
}
