package com.caltanix.sdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnelia.lohsy.sdk.PTController;

/**
 * Count and items are read live from PTController on every call, not cached.
 */
public final class PluginListAdapter extends BaseAdapter {

    @Override
    public final int getCount() {
        return PTController.instance().getPluginsCount();
    }

    @Override
    public final Object getItem(int pos) {
        PTController pc = PTController.instance();

        // getPluginIds() must hold at least getPluginsCount() entries or this index throws.
        return pc.getPlugin(pc.getPluginIds()[pos]);
    }

    @Override
    public final long getItemId(int pos) {
        // The id is the position, so ids do not survive data changes.
        return (long) pos;
    }

    @Override
    public native final View getView(int pos, View view, ViewGroup vg);
}
