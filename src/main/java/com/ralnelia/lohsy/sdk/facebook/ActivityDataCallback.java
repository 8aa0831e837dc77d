/*
 * Merges a map reply into the form's activity data, then switches the form to the tab index given
 * at construction.
 */
package com.ralnelia.lohsy.sdk.facebook;

import com.ralnelia.lohsy.sdk.ResponseListener;

import java.util.HashMap;

/**
 * The activity data answered: the form keeps it and shows tab showIndex.
 */
final class ActivityDataCallback implements ResponseListener {
    final SnsViewForm form;
    final int showIndex;

    ActivityDataCallback(SnsViewForm form, int showIndex) {
        this.form = form;
        this.showIndex = showIndex;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onResponse(Object response) {
        if (response instanceof HashMap) {
            form.actData.putAll((HashMap<String, ActivityData>) response);
        }
        // This also runs when the reply is not a map, so the tab changes even without new data.
        form.changeTab(showIndex);
    }
}
