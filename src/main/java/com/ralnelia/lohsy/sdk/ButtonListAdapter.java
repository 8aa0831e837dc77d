package com.ralnelia.lohsy.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * the custom adapter for rendering button strings and handling their
 * clicks
 *
 */
public final class ButtonListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * the application context
     */
    private Context context;

    /**
     * the button list items
     */
    private List<String> items;

    /**
     * the button string list
     */
    private List<String> labels;
    /**
     * the button list
     */
    private List<Button> buttons;
    /**
     * the title view
     */
    private TextView titleView;

    /**
     * the list view
     */
    private ListView listView;

    /**
     * the action button
     */
    private Button actionButton;

    /**
     * Adapter
     */
    public ButtonListAdapter(Context c, ListView v, TextView title, List<String> items, List<String> labels) {
        // The item and label lists are stored as passed, so later changes to them show up in the
        // adapter. buttons starts empty.
        this.buttons = new ArrayList<Button>();
        this.context = c;
        this.titleView = title;
        this.items = items;
        this.labels = labels;
        this.listView = v;
    }
    /**
     * returns the number of items
     *
     */
    @Override
    public final int getCount() {
        // A null item list counts as empty.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public final native View getView(final int position, View convertView, ViewGroup parent);

    /**
     * returns the item
     *
     */
    @Override
    public final Object getItem(int position) {
        // Returns null when there is no list. A position outside the list throws from List.get.
        if (items == null)
            return null;
        return items.get(position);
    }

    /**
     * returns the item id
     *
     */
    @Override
    public final long getItemId(int position) {
        // The id is the position, so an item's id changes when items shift.
        return position;
    }

    @Override
    public final native void onClick(View view);
}
