/*
 * Holds one activity type's numbers from the activity server: a total, a maximum, a selected
 * value, a list of ids and rows of string pairs. parseAll turns a response map into one
 * ActivityData per type key, and the request classes of this package hand that map to their
 * listeners.
 */
package com.ralnelia.lohsy.sdk.facebook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Activity data parsed from the server response. **/
public final class ActivityData {
    /**
     * Each row maps a row object's keys to their string values, as parseFromJson reads them.
     */
    private List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
    private int total = 0;
    private int maxCount = 0;
    private List<Integer> ids = new ArrayList<Integer>();
    /**
     * SnsViewForm reads a value of 1 here as the user's current like.
     */
    private int selected = 0;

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

    public final void setIds(List<Integer> des) {
        ids = des;
    }

    /**
     * Reads "total", "max", "selected", "ids" and "rows"; a missing key leaves its value as it was.
     */
    public final void parseFromJson(JSONObject json) throws JSONException {
        this.total = json.optInt("total", this.total);
        this.maxCount = json.optInt("max", this.maxCount);
        this.selected = json.optInt("selected", this.selected);
        // Ids and rows are appended, not replaced, so parsing twice into one object adds to the
        // entries already present; a missing or non-array key adds nothing.
        JSONArray list = json.optJSONArray("ids");
        for (int i = 0; null != list && i < list.length(); i++) {
            this.ids.add(list.getInt(i));
        }
        list = json.optJSONArray("rows");
        for (int i = 0; null != list && i < list.length(); i++) {
            JSONObject row = list.getJSONObject(i);
            HashMap<String, String> values = new HashMap<String, String>();
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, row.getString(key));
            }
            this.rows.add(values);
        }
    }

    /**
     * The server's answer: one entry per activity type ("share", "invite", "like", ...).
     */
    static HashMap<String, ActivityData> parseAll(JSONObject data) throws JSONException {
        HashMap<String, ActivityData> all = new HashMap<String, ActivityData>();
        // Each top-level key becomes one entry, e.g. {"like":{"total":3}} gives a map with "like"
        // holding total 3; a value that is not an object makes getJSONObject throw.
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String type = keys.next();
            ActivityData item = new ActivityData();
            item.parseFromJson(data.getJSONObject(type));
            all.put(type, item);
        }
        return all;
    }

    /**
     * A request's answer: its activity data, or null when the request failed.
     */
    static HashMap<String, ActivityData> parseAll(int id, Object answer) throws JSONException {
        // answer must be a Map, since it is cast before id is checked; only id 0 with a JSONObject
        // under "data" yields a map.
        Object data = ((Map<?, ?>) answer).get("data");
        return 0 == id && data instanceof JSONObject ? parseAll((JSONObject) data) : null;
    }
}
