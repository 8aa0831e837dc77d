package com.ralnelia.lohsy.ljsomsh.webpay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

/**
 * Full-width dialog without a title that shows the payment page at url for the plugin.
 */
public final class WebPayDialog extends Dialog {
    private Plugin plugin;
    private Activity activity;
    private String url;

    @Override
    protected final native void onCreate(Bundle savedInstanceState);

    public WebPayDialog(Activity context, Plugin plugin, String url) {
        super(context);
        // Window features have to be requested before any content is set, hence the constructor.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches cannot close it; only code can dismiss it.
        this.setCancelable(false);
        // Zero padding lets the content fill the decor view edge to edge.
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        activity = context;
        this.plugin = plugin;
        this.url = url;
    }

    @Override
    protected final void onStop() {
        super.onStop();
    }
}
