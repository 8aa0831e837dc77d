/*
 * Settings dialog with two lists. Rows from AuthListAdapter start a login through
 * Plugin.authLogin; rows from PluginListAdapter are only shown. Back returns to the host
 * activity's previous form.
 */
package com.caltanix.sdk.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnelia.lohsy.sdk.MOAuth;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.R;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.ui.BaseDialog;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

/**
 * Settings of the saved-users form: log in with another sign-in (the auths), and the SDK's plugins
 * with their versions.
 */
public class SettingForm extends BaseDialog implements PTConstants, AdapterView.OnItemClickListener {

    public SettingForm(PTActivity host, HashMap<String, Object> args) {
        super(host);
        getWindow().setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);
        setContentView(R.layout.mosdk_form_setting);
        ListView auths = (ListView) findViewById(R.id.mosdk_lv_auths);
        auths.setAdapter(new AuthListAdapter());
        // Only the auth list gets the item listener, so tapping a plugin row does nothing.
        auths.setOnItemClickListener(this);
        ((ListView) findViewById(R.id.mosdk_lv_plugins)).setAdapter(new PluginListAdapter());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's item is cast to MOAuth, so every item of the auth list must be an
        // MOAuth.
        Plugin.authLogin(getActivity(), (MOAuth) parent.getItemAtPosition(position));
    }

    @Override
    public void onBackPressed() {
        getActivity().back();
    }
}
