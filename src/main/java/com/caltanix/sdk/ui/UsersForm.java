/*
 * Saved-account chooser with an optional auto-enter countdown. When "arg.auto" is Boolean true,
 * the form starts at 5 seconds, schedules a daemon Timer task every second and registers on the
 * "slot.appin.timer" slot. Each matching delivery to slotHandled calls onTimer, which counts down
 * on the Enter button and calls onEnter at zero. onPause is the common stop point: every button
 * handler, back and onEnter call it first, so any user action ends the countdown. Entering
 * switches Plugin to the saved user at index 0.
 */
package com.caltanix.sdk.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralnelia.lohsy.sdk.AuthListener;
import com.ralnelia.lohsy.sdk.MOAuth;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTError;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.sdk.PluginComponent;
import com.ralnelia.lohsy.sdk.R;
import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.ui.BaseDialog;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UsersForm extends BaseDialog implements PTConstants, PluginComponent, AuthListener {

    private Button mPause;
    private Button mSetting;
    private Button mEnter;

    /**
     * Seconds left before auto-enter: 5 with auto-enter, 0 otherwise, and only onTimer lowers it.
     */
    private int mSeconds;
    /**
     * Non-null only while the countdown runs; onStop and onPause both cancel it and null it, and
     * the null check lets them run in any order.
     */
    private Timer mTimer;
    private boolean mPaused;

    public UsersForm(PTActivity host, HashMap<String, Object> args) {
        super(host);

        Context context = getContext();
        
        // content view

        setContentView(R.layout.mosdk_form_users);

        // args

        Object auto = args.get("arg.auto");

        // Any value that is not a Boolean, including a missing key, counts as false; for example,
        // the String "true" does not enable auto-enter.
        boolean autoEnter = auto != null && auto instanceof Boolean ? (Boolean) auto : false;

        mSeconds = autoEnter ? 5 : 0;

        // UI elements

        ImageButton btn;
        Button button;

        btn = (ImageButton) this.findViewById(R.id.mosdk_id_add);
        btn.setOnClickListener(new AddUserClickListener(this));

        btn = (ImageButton) this.findViewById(R.id.mosdk_id_close);
        btn.setVisibility(View.INVISIBLE);
        btn.setOnClickListener(new UsersCloseClickListener(this));

        SavedUsersAdapter adapter = new SavedUsersAdapter();

        ListView lv = (ListView) findViewById(R.id.mosdk_lv_items);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new UserItemClickListener(this));

        button = (Button) this.findViewById(R.id.mosdk_id_pause);
        button.setVisibility(autoEnter ? View.VISIBLE : View.INVISIBLE);
        button.setOnClickListener(new PauseClickListener(this));

        mPause = button;

        Plugin p = Plugin.getInstance();

        boolean ready = p.isReady();

        button = (Button) this.findViewById(R.id.mosdk_id_setting);
        // Setting shows only when the plugin is not ready and no countdown is running.
        button.setVisibility(ready || autoEnter ? View.INVISIBLE : View.VISIBLE);
        button.setOnClickListener(new SettingClickListener(this));

        mSetting = button;

        button = (Button) this.findViewById(R.id.mosdk_id_enter);

        if (autoEnter) {
            // The countdown text starts at mSeconds, here 5, and onTimer rewrites it on each tick.
            String text = SdkUtil.formatString(context, "mosdk_str_list_form_btn_enter_s", mSeconds);
            button.setText(text);
        } else {
            // Widened to MATCH_PARENT when the plugin is ready, the same case in which the setting
            // button is hidden.
            if (ready) {
                ViewGroup.LayoutParams lp = button.getLayoutParams();
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                button.setLayoutParams(lp);
            }

            button.setText(SdkUtil.getStringResource(context, "mosdk_str_list_form_btn_enter"));
        }

        button.setOnClickListener(new EnterClickListener(this));

        mEnter = button;

        // ------------------------------------------------------------------------

        Plugin.authenticate(host, this);

        PTController pc = PTController.instance();

        // Registered in both modes; onPause and onStop remove it.
        pc.slotRegister("slot.appin.timer", this);

        // auto enter: count down once per second
        if (autoEnter) {
            TimerTask tt = new EnterTimerTask(this, pc);

            mTimer = new Timer(true);
            // First run after 1000 ms, then every 1000 ms; the daemon flag keeps the timer thread
            // from holding the process alive.
            mTimer.schedule(tt, 1000, 1000);
        }
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {

        // Repeats onPause's slot and timer cleanup, without touching the buttons, before the
        // superclass stop runs.
        PTController pc = PTController.instance();

        pc.slotUnregister("slot.appin.timer");

        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }

        super.onStop();

        PTLog.info("LV.onStop");
    }

    /**
     * Stops the countdown: the timer and its slot end, Enter shows its plain text and the setting
     * button comes back (unless the plugin is ready).
     */
    public void onPause() {
        mPaused = true;
        PTController.instance().slotUnregister("slot.appin.timer");
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        mPause.setVisibility(View.INVISIBLE);
        // isReady is read at pause time, so it can differ from the value read in the constructor.
        mSetting.setVisibility(Plugin.getInstance().isReady() ? View.INVISIBLE : View.VISIBLE);
        mEnter.setText(SdkUtil.getStringResource(getContext(), "mosdk_str_list_form_btn_enter"));
    }

    @Override
    public void onBackPressed() {

        // Back only pauses the countdown; super is not called, so the dialog stays.
        this.onPause();
    }

    // ****************************************************************
    // AuthListener
    // ****************************************************************

    @Override
    public void authLoginSuccess(MOAuth auth) {

        // Only a successful social sign-in is forwarded to Plugin; the other outcomes are ignored.
        Plugin.getInstance().notifyAuthSuccess(getActivity(), auth);
    }

    @Override
    public void authLoginFailure(MOAuth auth, PTError error) {
    }

    @Override
    public void authLoginCancelled(MOAuth auth) {
    }

    @Override
    public void authLogoutSuccess(MOAuth auth) {

        PTLog.info("authLogoutSuccess: " + auth.getName());
    }

    @Override
    public void authLogoutFailure(MOAuth auth, PTError error) {
    }

    // UI

    final void onAdd() {

        this.onPause();

        this.getActivity().state(LoginForm.class, true);
    }

    final void onClose() {

        // Pauses first, so no tick runs after the host is dismissed and the cancelled login is
        // reported to Plugin.
        this.onPause();

        PTActivity host = this.getActivity();
        host.dismiss();

        Plugin p = Plugin.getInstance();
        p.cancelLogin();
    }

    final void onItem(int idx) {

        this.onPause();

        // idx is the list position and is used directly as Plugin's saved-user index, so the
        // adapter's rows must follow Plugin's user order.
        PTUser user = Plugin.getInstance().getUser(idx);

        HashMap<String, Object> args = new HashMap<String, Object>();

        args.put("arg.user", user);

        this.getActivity().state(AccountForm.class, args, true);
    }

    final void onSetting() {

        this.onPause();

        this.getActivity().state(SettingForm.class, true);
    }

    public void onEnter() {

        this.onPause();

        Plugin p = Plugin.getInstance();

        int cnt = p.getUserCount();

        // With nothing saved, or a null user at index 0, Enter only stops the countdown and the
        // form stays open.
        if (1 > cnt) {
            return;
        }

        PTUser user = p.getUser(0);
        if (null == user) {
            return;
        }

        PTActivity host = this.getActivity();

        p.switchUser(host, user);
    }

    @Override
    public void slotHandled(String slotName, Map<String, Object> newState) {

        // A name whose hash matches the constant and that equals "slot.appin.timer" maps to 0 and
        // runs onTimer; any other name reaches no action.
        int hash = slotName.hashCode();

        switch (hash) {
        case 1973562989:
            if (slotName.equals("slot.appin.timer")) {
                hash = 0;
            }
            break;
        default:
            hash = -1;
        }

        switch (hash) {
        case 0:
            this.onTimer();
        default:
        }
    }

    public void onTimer() {

        // Decrements before showing, so from 5 the button reads 4, 3, 2, 1. The fifth tick sets 0
        // and calls onEnter, whose onPause restores the plain text and stops further ticks.
        --mSeconds;

        Context context = getContext();

        String text = SdkUtil.formatString(context, "mosdk_str_list_form_btn_enter_s", mSeconds);

        mEnter.setText(text);

        // Using at-or-below zero rather than exact zero also catches a count already below zero.
        if (0 >= mSeconds) {
            this.onEnter();
        }
    }
}
