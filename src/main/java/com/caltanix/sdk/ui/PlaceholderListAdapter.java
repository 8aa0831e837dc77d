/*
 * Fixed two-row adapter whose items are empty strings and whose ids are positions; rows come from
 * a native getView.
 */
package com.caltanix.sdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class PlaceholderListAdapter extends BaseAdapter {

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final Object getItem(int pos) {
        return "";
    }

    @Override
    public final long getItemId(int pos) {

        return (long) pos;
    }

    @Override
    public native final View getView(int pos, View view, ViewGroup vg);
}
