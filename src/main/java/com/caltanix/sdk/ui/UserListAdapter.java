/*
 * Lists the plugin's saved accounts for the login form. Each row has a name that picks the account
 * and a delete control. Picking goes to the Listener's selectItem. Deleting is handled here: the
 * user is removed and saved through the plugin, the list is refreshed, and then the Listener hears
 * of it through deletedItem. Rows are looked up in the plugin by position every time.
 */
package com.caltanix.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.sdk.R;
import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;

public final class UserListAdapter extends BaseAdapter implements View.OnClickListener {
    Listener listener;
    private ListView listView;
    private Context context;

    public UserListAdapter(ListView listView, Listener listener, Context context) {
        this.listView = listView;
        this.listener = listener;
        this.context = context;
    }

    /**
     * A row shows the account's name, which picks it, and a delete view tagged with the position.
     */
    @Override
    public final View getView(final int position, View convert, ViewGroup parent) {
        if (null == convert) {
            convert = LayoutInflater.from(context).inflate(R.layout.mosdk_login_form_logged_users_item, parent, false);
        }
        final PTUser user = (PTUser) getItem(position);
        TextView name = (TextView) convert.findViewById(R.id.mosdk_login_form_logged_users_item_name);
        name.setText(label(context, user));
        // A new click listener is set each time the row is bound, so a recycled row reports its
        // current position and user, not the ones it first showed.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.selectItem(position, user);
                }
            }
        });
        View delete = convert.findViewById(R.id.mosdk_login_form_logged_users_item_delete);
        // The position is stored as a string tag and parsed back in onClick; for row 3 the tag is
        // "3".
        delete.setTag(String.valueOf(position));
        delete.setOnClickListener(this);
        return convert;
    }

    /**
     * The account's name, or the guest text with its id.
     */
    static String label(Context context, PTUser user) {
        return user.isGuestAccount() ? SdkUtil.formatString(context, "mosdk_str_guest", user.getID()) : user.getName();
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
        return Long.parseLong(Plugin.getInstance().getUser(position).getID());
    }

    @Override
    public final void onClick(View v) {
        int position = Integer.parseInt(v.getTag().toString());
        // The user is looked up by position at click time, before removal, so the row must still
        // match the plugin's list at that index.
        PTUser user = (PTUser) getItem(position);
        Plugin plugin = Plugin.getInstance();
        plugin.removeUser(user.getID());
        plugin.saveUsers(context);
        notifyDataSetChanged();
        // The listener is told after removal and refresh, so the position it gets no longer
        // indexes this user in the plugin; the removed user itself comes in data.
        if (null != listener) {
            listener.deletedItem(position, user);
        }
    }

    public interface Listener {
        public void selectItem(int position, PTUser data);

        public void deletedItem(int position, PTUser data);
    }
}
