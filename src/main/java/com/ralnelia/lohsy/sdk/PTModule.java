/*
 * Plugin lifecycle contract: PTController calls pluginInit once and drops a plugin that returns
 * false, offers activity results until one returns true, and on destroy calls pluginOnDestroy then
 * pluginDestory.
 */
package com.ralnelia.lohsy.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A plugin that PTController loads, starts and destroys.
 */
public interface PTModule {
    String pluginId();

    String pluginName();

    String pluginVersion();

    String pluginInVersion();

    boolean pluginInit(Context context);

    boolean pluginActived(Context context);

    boolean pluginInactived(Context context);

    void pluginOnDestroy(Context context);

    boolean pluginNewIntent(Activity activity, Intent newIntent);

    boolean pluginActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void pluginDestory();
}
