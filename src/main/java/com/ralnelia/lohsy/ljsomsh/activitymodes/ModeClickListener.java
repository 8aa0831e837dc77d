/*
 * Routes clicks on ActivityMode1's buttons by their view tags. It calls back into the dialog that
 * created it and reads the activity link from the controller's settings.
 */
package com.ralnelia.lohsy.ljsomsh.activitymodes;

import android.view.View;

import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.SdkUtil;

final
class ModeClickListener implements View.OnClickListener {

    final ActivityMode1  mode;
    final PTController controller;


    ModeClickListener(final ActivityMode1 mode, final PTController controller) {

        super();

        this.mode = mode;
        this.controller = controller;
    }


    /**
     * "close" closes the mode, "des" shows or hides its description, the reward button opens the
     * activity's link.
     */
    @Override
    public final
    void onClick(final View view) {
        // Tags come from the layout. Calling equals on the literal keeps a null tag from throwing.
        final Object tag = view.getTag();
        if ("close".equals(tag)) {
            mode.close();
        } else if ("des".equals(tag)) {
            mode.desIsAppeared = !mode.desIsAppeared;
            mode.findViewById(SdkUtil.getViewId(view.getContext(), "mosdk_mode1_des"))
                    .setVisibility(mode.desIsAppeared ? View.VISIBLE : View.GONE);
        } else {
            // Any view tagged neither "close" nor "des", including an untagged one, opens the
            // activity URL from the settings.
            mode.openWebWithUrl(controller.getValue("mosdk_fw_ca_activity_url"));
        }
    }

}
