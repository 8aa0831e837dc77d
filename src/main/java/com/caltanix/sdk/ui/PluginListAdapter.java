/*
 * Lists the controller's plugin modules, each row a built-in two-line layout. Count and items are
 * read live from the PTController singleton, with positions mapped through its plugin id array.
 */
package com.caltanix.sdk.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTModule;

public final class PluginListAdapter extends BaseAdapter {

    @Override
    public final int getCount() {
        return PTController.instance().getPluginsCount();
    }

    @Override
    public final Object getItem(int pos) {
        PTController pc = PTController.instance();

        // pos indexes getPluginIds, so row order follows that array and getPluginsCount must equal
        // its length.
        return pc.getPlugin(pc.getPluginIds()[pos]);
    }

    @Override
    public final long getItemId(int pos) {
        return (long) pos;
    }

    /**
     * A row shows the plugin's name and version.
     */
    @Override
    public final View getView(int pos, View view, ViewGroup vg) {
        // Reused rows skip inflation; both texts are reset each time.
        if (null == view) {
            view = LayoutInflater.from(vg.getContext()).inflate(android.R.layout.simple_list_item_2, vg, false);
        }
        PTModule plugin = (PTModule) getItem(pos);
        ((TextView) view.findViewById(android.R.id.text1)).setText(plugin.pluginName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(plugin.pluginVersion());
        return view;
    }
}
