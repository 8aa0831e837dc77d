package com.caltanix.sdk.ui;

import android.content.Context;
import android.view.View;

import com.ralnelia.lohsy.sdk.PTUser;

/**
 * Holds the form, context and user for one click on a bind form row.
 */
final class BindFormClickListener implements View.OnClickListener {
    final Context context;
    final PTUser user;
    final BindForm form;

    BindFormClickListener(BindForm form, Context context, PTUser user) {
        this.form = form;
        this.context = context;
        this.user = user;
    }

    @Override
    public final native void onClick(View v);
}
