/*
 * Lists the controller's auths in a list view. The count and each item are read from PTController
 * on every call, so the list follows its current state, and a row's id is just its position.
 */
package com.caltanix.sdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnelia.lohsy.sdk.PTController;

public final class AuthAdapter extends BaseAdapter {
    @Override
    public final native View getView(int position, View convert, ViewGroup parent);

    @Override
    public final int getCount() {
        return PTController.instance().getAuthsCount();
    }

    @Override
    public final Object getItem(int position) {
        PTController controller = PTController.instance();
        // The position indexes the array from getAuthIds, and the auth is then fetched by that id,
        // so rows follow that array's order.
        return controller.getAuth(controller.getAuthIds()[position]);
    }

    @Override
    public final long getItemId(int position) {
        return (long)position;
    }
}
