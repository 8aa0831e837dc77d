package com.ralnelia.lohsy.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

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
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mosdk_dialog_update_tip);
        // Update opens the game's store page; both buttons close the tip.
        findViewById(R.id.mosdk_update_tip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkUtil.openUrl(activity, "market://details?id=" + activity.getPackageName());
                dismiss();
            }
        });
        findViewById(R.id.mosdk_update_tip_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
