/*
 * Dialog for one saved account, shown inside PTActivity. It displays the account's label and lets
 * the user switch to that account through the Plugin singleton. It also lets the user remove the
 * account, then save the remaining list and step back.
 */
package com.caltanix.sdk.ui;

import android.view.View;
import android.widget.TextView;

import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.sdk.R;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.ui.BaseDialog;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

/**
 * One saved account ("arg.user"): enter with it, or delete it from the saved accounts.
 */
public class AccountForm extends BaseDialog implements PTConstants, View.OnClickListener {
    private final PTUser user;

    public AccountForm(PTActivity host, HashMap<String, Object> args) {
        super(host);
        getWindow().setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);
        setContentView(R.layout.mosdk_form_account);
        // args must hold a PTUser under "arg.user"; the cast fails on any other type, and both the
        // label and the click actions depend on it.
        user = (PTUser) args.get("arg.user");
        ((TextView) findViewById(R.id.mosdk_account_name)).setText(UserListAdapter.label(getContext(), user));
        findViewById(R.id.mosdk_id_enter).setOnClickListener(this);
        findViewById(R.id.mosdk_id_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Plugin p = Plugin.getInstance();
        // Only the enter and delete buttons use this listener, so any click that is not enter is
        // handled as delete.
        if (view.getId() == R.id.mosdk_id_enter) {
            p.switchUser(getActivity(), user);
            return;
        }
        // The account is removed first and the list saved second, so the stored accounts no longer
        // include it; the form then steps back the same way the back key does.
        p.removeUser(user.getID());
        p.saveUsers(getContext());
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the host activity's back instead of using the dialog's own behaviour.
        getActivity().back();
    }
}
