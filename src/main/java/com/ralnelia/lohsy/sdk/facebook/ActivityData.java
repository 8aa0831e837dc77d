package com.ralnelia.lohsy.sdk.facebook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Activity data parsed from the server response. **/
public final class ActivityData {
    private List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
    /**
     * total, maxCount and selected stay 0 until set or parsed.
     */
    private int total = 0;
    private int maxCount = 0;
    private List<Integer> ids = new ArrayList<Integer>();
    private int selected = 0;

    /**
     * Returns the list itself, so callers' changes affect this object.
     */
    public final List<HashMap<String, String>> getRows() {
        return rows;
    }

    public final int getTotal() {
        return this.total;
    }

    public final int getMaxCount() {
        return this.maxCount;
    }

    public final void setSelected(int selected) {
        this.selected = selected;
    }

    public final int getSelected() {
        return this.selected;
    }

    public final List<Integer> getIds() {
        return this.ids;
    }

    /**
     * Stores the given list itself, with no copy. Later changes by the caller show through
     * getIds().
     */
    public final void setIds(List<Integer> des) {
        ids = des;
    }

    public final native void parseFromJson(JSONObject json) throws JSONException;
}
