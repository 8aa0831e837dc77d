package com.ralnelia.lohsy.ljsomsh.base;

import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

/**
 * Started by openAccountCenter after loading is shown; run is native.
 */
final class ShowLoginThread extends Thread {
    final PTActivity activity;
    final Plugin plugin;
    ShowLoginThread(Plugin proxy, PTActivity activity) {
        this.plugin = proxy;
        this.activity = activity;
    }
    
    @Override
    public final native void run();
}
