/*
 * Hosts the SDK's dialog forms in one activity. A caller starts it with a case name, each
 * registered ActivityListener in turn may build the first form for that case, and an unhandled
 * case finishes it at once. Forms are shown through state, which keeps the front form in mForm and
 * pushes the earlier ones onto mStack so back can return to them; clear, hideForm and dismiss take
 * them down. Static fields hold the live activity, one process-wide loading dialog, and the
 * listener list, which also receives back presses, activity results and destruction.
 */
package com.ralnelia.lohsy.ljsomsh.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTLog;
import com.caltanix.sdk.ui.BindForm;
import com.caltanix.sdk.ui.JoinForm;
import com.caltanix.sdk.ui.LoginForm;

import java.util.HashMap;
import java.util.Vector;

public class PTActivity extends FragmentActivity implements PTConstants {
    /**
     * The activity last created; set in onCreate and cleared in onDestroy.
     */
    private static PTActivity gActivity = null;
    /**
     * The single loading dialog for the process; while it is set, showLoading does nothing.
     */
    private static Dialog gDialog = null;
    /**
     * Shared by every instance. Listeners are asked in the order they were added, and for cases,
     * results and back presses the first one to return true stops the rest.
     */
    private static Vector<ActivityListener> gListeners = new Vector<ActivityListener>();
    public static final String CASE_NAME = "case";
    public static final String CASE_PARAMS = "case.params";
    public static final String VIEW_MC_CARD = "view.mycard.card";
    public static final String VIEW_MC_CARDS = "view.mycard.cards";
    public static final String VIEW_MC_INGAME = "view.mycard.ingame";
    public static final String TYPE_MC_INGAME = "mycard.ingame";
    public static final String TYPE_MC_BILLING = "mycard.billing";
    public static final String TYPE_MC_MEMBER = "mycard.member";
    /**
     * The case name from the start intent, read by listeners through getCase; dismiss blanks it.
     */
    private String mCase = null;
    /**
     * The form in front; null before the first state call and after clear or hideForm.
     */
    private BaseDialog mForm = null;
    /**
     * Forms below the current one, oldest first; back pops the last one.
     */
    private Vector<BaseDialog> mStack = null;

    public interface ActivityListener {
        public boolean onBackPressed(PTActivity parent);

        public boolean onActivityResult(PTActivity parent, int requestCode, int resultCode, Intent data);

        public void onActivityDestroy();

        /**
         * Builds the form for the activity's case; true when this listener handled it.
         */
        public boolean handleCase(PTActivity activity);
    }

    /**
     * Searches only the forms below the current one, oldest first; mForm itself is not checked.
     */
    public LoginForm getLoginForm() {
        if (null != mStack && !mStack.isEmpty()) {
            for (int i = 0; i < mStack.size(); ++i) {
                BaseDialog elem = mStack.get(i);
                if (elem instanceof LoginForm)
                    return (LoginForm) elem;
            }
        }

        return null;
    }

    /**
     * Same search as getLoginForm, for a BindForm.
     */
    public BindForm getBindForm() {
        if (null != mStack && !mStack.isEmpty()) {
            for (int i = 0; i < mStack.size(); ++i) {
                BaseDialog elem = mStack.get(i);
                if (elem instanceof BindForm)
                    return (BindForm) elem;
            }
        }

        return null;
    }

    /**
     * Same search as getLoginForm, for a JoinForm.
     */
    public JoinForm getJoinForm() {
        if (null != mStack && !mStack.isEmpty()) {
            for (int i = 0; i < mStack.size(); ++i) {
                BaseDialog elem = mStack.get(i);
                if (elem instanceof JoinForm)
                    return (JoinForm) elem;
            }
        }

        return null;
    }

    public static void setActivity(PTActivity activity) {
        gActivity = activity;
    }

    public static PTActivity getActivity() {
        return gActivity;
    }

    public static boolean isActivitySet() {
        return null != gActivity;
    }

    /**
     * Null is ignored. A listener added twice is called twice, and removeListener takes out one
     * copy at a time.
     */
    public static void addListener(ActivityListener listener) {
        if (null != listener) {
            gListeners.addElement(listener);
        }
    }

    public static void removeListener(ActivityListener listener) {
        if (null != listener) {
            gListeners.removeElement(listener);
        }
    }

    /**
     * The action becomes the case name that onCreate offers to the listeners.
     */
    public static void start(Context context, String action) {
        Intent intent = new Intent(context, PTActivity.class);
        intent.putExtra(CASE_NAME, action);
        context.startActivity(intent);
    }

    /**
     * As above, with a Bundle under CASE_PARAMS for the listener that handles the case.
     */
    public static void start(Context context, String action, Bundle params) {
        Intent intent = new Intent(context, PTActivity.class);
        intent.putExtra(CASE_NAME, action);
        intent.putExtra(CASE_PARAMS, params);
        context.startActivity(intent);
    }

    /**
     * Offers the started case to each listener until one builds its form; an unhandled case
     * finishes the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is published and the stack is made before the listeners run, so handleCase
        // can reach this activity through getActivity and push forms with state.
        setActivity(this);
        mStack = new Vector<BaseDialog>();
        mCase = getIntent().getStringExtra(CASE_NAME);
        for (int i = 0; i < gListeners.size(); ++i) {
            if (gListeners.elementAt(i).handleCase(this)) {
                return;
            }
        }
        PTLog.info("MOActivity.onCreate: unhandled case - " + mCase);
        // No listener handled the case, so there is no form to show and the activity closes.
        finish();
    }

    /**
     * Makes the form under "arg.class" with its (PTActivity, HashMap) constructor and shows it. The
     * current form is stacked first, so the new one can go back to it; with replace its window is
     * dismissed until back shows it again, else it stays shown below the new one.
     */
    public boolean state(HashMap<String, Object> params, boolean replace) {
        // Example: with form A current and the stack empty, state for B pushes A. The stack is
        // then [A], B is current, and back returns to A.
        BaseDialog current = mForm;
        if (null != current) {
            mStack.addElement(current);
        }
        BaseDialog form;
        try {
            Class<?> clazz = (Class<?>) params.get("arg.class");
            // The class must extend BaseDialog and have a public (PTActivity, HashMap)
            // constructor. A null or wrong class, a missing constructor, or a constructor that
            // throws all end in the catch.
            form = (BaseDialog) clazz.getConstructor(PTActivity.class, HashMap.class).newInstance(this, params);
        } catch (Exception e) {
            PTLog.error("MOActivity.state: " + e);
            // Undoes the push, so after a failure the current form stays in front and is no longer
            // in the stack.
            mStack.removeElement(current);
            return false;
        }
        // Without replace, the old form stays visible under the new one. With replace, it is
        // dismissed now and shown again by back.
        if (null != current && replace) {
            current.dismiss();
        }
        mForm = form;
        form.show();
        return true;
    }

    @Override
    public void onDestroy() {
        // Form windows are dismissed before the listeners hear of the destroy; the stack itself is
        // not emptied.
        hideForm();

        for (int i = 0; i < gListeners.size(); ++i) {
            gListeners.elementAt(i).onActivityDestroy();
        }

        // Cleared last, so listeners can still get this activity from getActivity inside
        // onActivityDestroy.
        setActivity(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A listener returning true consumes the result; otherwise the default handling runs.
        for (int i = 0; i < gListeners.size(); ++i) {
            if (gListeners.elementAt(i).onActivityResult(this, requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A listener returning true consumes the press; otherwise the default back handling runs.
        for (int i = 0; i < gListeners.size(); ++i) {
            if (gListeners.elementAt(i).onBackPressed(this)) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press of the back key is tracked, so its release calls onBackPressed
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shorthands: each puts the class under arg.class and calls the main state, without replace
     * unless it is given. The boolean that call returns is dropped.
     */
    public void state(Class<?> clazz) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("arg.class", clazz);
        state(params, false);
    }

    public void state(Class<?> clazz, boolean replace) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("arg.class", clazz);
        state(params, replace);
    }

    public void state(Class<?> clazz, HashMap<String, Object> params) {
        // Null params are only logged and no form is shown. Non-null params are changed in place,
        // because arg.class is put into the caller's map.
        if (null == params) {
            PTLog.info("MOActivity.state: invalid arguments");
            return;
        }
        params.put("arg.class", clazz);
        state(params, false);
    }

    public void state(Class<?> clazz, HashMap<String, Object> params, boolean replace) {
        if (null == params) {
            PTLog.info("MOActivity.state: invalid arguments");
            return;
        }
        params.put("arg.class", clazz);
        state(params, replace);
    }

    /**
     * True while some form lies below the current one. Call back only then: with an empty stack,
     * remove(size - 1) becomes remove(-1) and throws.
     */
    public boolean canBack() {
        return (!mStack.isEmpty());
    }

    /**
     * Dismisses the current form and shows the one below it.
     */
    public void back() {
        if (null != mForm) {
            mForm.dismiss();
        }
        mForm = mStack.remove(mStack.size() - 1);
        mForm.show();
    }

    /**
     * Dismisses the current form and every stacked one, then empties the stack, so afterwards
     * canBack is false and getForm is null.
     */
    public void clear() {
        if (null != mForm) {
            mForm.dismiss();
            mForm = null;
        }

        Vector<BaseDialog> stack = mStack;
        for (int i = 0, count = stack.size(); i < count; ++i) {
            BaseDialog form = stack.elementAt(i);
            form.dismiss();
        }
        stack.clear();
    }

    /**
     * Dismisses every showing form but keeps the stack. Because mForm is dropped, a later back
     * skips the dismiss and shows the top stacked form.
     */
    public void hideForm() {
        BaseDialog form = this.mForm;
        mForm = null;

        if (null != form && form.isShowing()) {
            form.dismiss();
        }

        Vector<BaseDialog> stack = mStack;
        int count = stack.size();

        if (0 == count) {
            return;
        }

        for (int i = 0; i < count; ++i) {
            form = stack.elementAt(i);

            if (null == form) {
                continue;
            }

            if (form.isShowing()) {
                form.dismiss();
            }
        }
    }

    /**
     * Only one loading dialog exists at a time: a second call while one is up keeps the first
     * dialog and its message. The user cannot cancel it, so only hideLoading closes it.
     */
    public static void showLoading(Context activity, String msg) {
        if (null != gDialog) {
            return;
        }
        ProgressDialog aDialog = new ProgressDialog(activity);
        aDialog.setMessage(msg);
        aDialog.setCancelable(false);
        aDialog.show();
        gDialog = aDialog;
    }

    public void showLoading(String msg) {
        showLoading(this, msg);
    }

    /**
     * The dialog is dismissed when it is showing (also one shown over the game's activity, with no
     * PTActivity set), and gDialog is cleared in every case.
     */
    public static void hideLoading() {
        PTLog.info("mosdk:MOActivity hideLoading()");
        Dialog aDialog = gDialog;
        if (null == aDialog) {
            PTLog.info("mosdk:MOActivity hideLoading() null == aDialog || null == gActivity");
            return;
        }

        if (aDialog.isShowing()) {
            aDialog.dismiss();
        }
        gDialog = null;
    }

    public static boolean isLoading() {
        return null != gDialog;
    }

    /**
     * Ends the activity: forms are hidden, the case is blanked so getCase no longer returns the
     * started case, and finish leads to onDestroy, which notifies the listeners.
     */
    public void dismiss() {
        hideForm();
        mCase = "";
        finish();
    }

    public String getCase() {
        return mCase;
    }

    public BaseDialog getForm() {
        return mForm;
    }
}
