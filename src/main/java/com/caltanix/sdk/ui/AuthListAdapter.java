/*
 * Fills a list with the auth entries held by the PTController singleton. Count and items are read
 * again from the controller on every call, so the list follows whatever it holds. Row order is the
 * order of its id array.
 */
package com.caltanix.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnelia.lohsy.sdk.MOAuth;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.SdkUtil;

public final class AuthListAdapter extends BaseAdapter {

    @Override
    public final int getCount() {
        return PTController.instance().getAuthsCount();
    }

    @Override
    public final Object getItem(int pos) {
        PTController pc = PTController.instance();

        // pos indexes getAuthIds directly, so getAuthsCount must equal that array's length, or a
        // trailing row throws ArrayIndexOutOfBoundsException.
        return pc.getAuth(pc.getAuthIds()[pos]);
    }

    @Override
    public final long getItemId(int pos) {
        return (long) pos;
    }

    /**
     * A row shows the auth's title with its small icon.
     */
    @Override
    public final View getView(int pos, View view, ViewGroup vg) {
        Context c = vg.getContext();
        // A recycled row skips inflation; its text and icon are both reset below.
        if (null == view) {
            view = LayoutInflater.from(c).inflate(android.R.layout.simple_list_item_1, vg, false);
        }
        MOAuth auth = (MOAuth) getItem(pos);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(SdkUtil.getStringResource(c, auth.getTitleKey()));
        text.setCompoundDrawablesWithIntrinsicBounds(SdkUtil.getDrawableId(c, auth.getIconName(MOAuth.SIZE.SMALL)), 0, 0, 0);
        return view;
    }
}
