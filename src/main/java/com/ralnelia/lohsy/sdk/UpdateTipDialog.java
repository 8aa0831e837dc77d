package com.ralnelia.lohsy.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * the update tip dialog
 */
public final class UpdateTipDialog extends Dialog {
    /**
     * the associated activity
     */
    Activity activity;

    /**
     * initializes with a specific Activity and Style
     */
    public UpdateTipDialog(@NonNull Activity activity) {
        // The dialog style must be given to the Dialog constructor. The activity is kept in
        // addition to the dialog's own context.
        super(activity, R.style.mosdk_style_update_tipDialog);
        this.activity =activity;
    }

    /**
     * the onCreate callback
     */
    @Override
    protected final native void onCreate(Bundle bundle) ;
}
