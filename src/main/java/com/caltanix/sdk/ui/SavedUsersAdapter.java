/*
 * Shows the plugin's saved users as one-line rows, using the platform's simple_list_item_1 layout
 * and the label helper shared with UserListAdapter. The count and the items are read from the
 * plugin on each call.
 */
package com.caltanix.sdk.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnelia.lohsy.sdk.PTUser;

import com.ralnelia.lohsy.ljsomsh.base.Plugin;

public final class SavedUsersAdapter extends BaseAdapter {
    /**
     * A row shows the account's name, or the guest text with its id.
     */
    @Override
    public final View getView(int position, View convert, ViewGroup parent) {
        if (null == convert) {
            // A recycled row is reused as it is; only a null one is inflated, against the parent
            // but not attached to it.
            convert = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        PTUser user = (PTUser) getItem(position);
        ((TextView) convert.findViewById(android.R.id.text1)).setText(UserListAdapter.label(parent.getContext(), user));
        return convert;
    }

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
        // The row id is the user's id read as a number; an id that is not a decimal long makes
        // parseLong throw.
        return Long.parseLong(Plugin.getInstance().getUser(position).getID());
    }
}
