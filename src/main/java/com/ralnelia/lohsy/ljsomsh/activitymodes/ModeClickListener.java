package com.ralnelia.lohsy.ljsomsh.activitymodes;

import android.view.View;

import com.ralnelia.lohsy.sdk.PTController;

/**
 * Click handler that holds one ActivityMode1 and a PTController for use when a view is clicked.
 */
final
class ModeClickListener implements View.OnClickListener {

    final ActivityMode1  mode;
    final PTController controller;


    ModeClickListener(final ActivityMode1 mode, final PTController controller) {

        super();

        this.mode = mode;
        this.controller = controller;
    }


    @Override
    public final native
    void onClick(final View view);

}
