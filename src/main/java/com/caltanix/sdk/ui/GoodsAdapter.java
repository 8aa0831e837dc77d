package com.caltanix.sdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnelia.lohsy.ljsomsh.base.Plugin;

/**
 * Adapter over the plugin's saved users; count and items come from Plugin on every call.
 */
public final class GoodsAdapter extends BaseAdapter {
    @Override
    public final native View getView(int position, View convert, ViewGroup parent);

    @Override
    public final int getCount() {
        return Plugin.getInstance().getUserCount();
    }

    @Override
    public final Object getItem(int position) {
        return Plugin.getInstance().getUser(position);
    }

    @Override
    public final long getItemId(int position) {
        // User ids must be decimal strings, or parseLong throws NumberFormatException.
        return Long.parseLong(Plugin.getInstance().getUser(position).getID());
    }
}
