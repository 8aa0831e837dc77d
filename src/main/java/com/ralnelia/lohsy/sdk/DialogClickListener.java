package com.ralnelia.lohsy.sdk;

import android.view.View;

/**
 * a View.OnClickListener for handling button actions in a dialog
 *
 */
final class DialogClickListener implements View.OnClickListener {
    /**
     * the dialog object
     */
    final DLActivityDialog dialog;
    /**
     * the controller
     */
    final PTController pt;

    /**
     * initializes the listener with the dialog and controller
     *
     * @param c the controller
     */
    DialogClickListener(DLActivityDialog dialog, PTController c) {
        // Both references are final and fixed at construction, for use by onClick.
        this.dialog = dialog;
        this.pt = c;
    }

    /**
     * handles the click: the button's link (its tag) opens, and the dialog closes
     */
    @Override
    public final void onClick(View v) {
        Object link = v.getTag();
        if (null != link) {
            dialog.openWebWithUrl((String) link);
        }
        pt.enableFloatWondowToShow(dialog.getActivity());
        dialog.getActivity().dismiss();
    }
}
