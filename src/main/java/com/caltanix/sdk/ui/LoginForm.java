/*
 * Login dialog with two modes: a saved-user panel that logs in by switching to the account it
 * shows, and account/password fields that are checked before logging in. loginFieldsShown records
 * the active mode and currentUser the account the panel shows. initLoginUI, initLoggedUsersUI,
 * selectItem and updateLoggedUserUI move between modes and keep both in step. Buttons hand off to
 * small listener objects that call back into package-private handlers here, which route to Plugin
 * or switch the host to another form.
 */
package com.caltanix.sdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelia.lohsy.sdk.AuthListener;
import com.ralnelia.lohsy.sdk.MOAuth;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTError;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.sdk.R;
import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.ui.BaseDialog;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

public class LoginForm extends BaseDialog implements PTConstants, AuthListener, UserListAdapter.Listener {

    /**
     * Footer row of the saved-user list; its button reopens this form in field mode with an empty
     * name.
     */
    private RelativeLayout listviewFooter;
    /**
     * Dropdown of saved users; it starts GONE, opens only through toggleUsersList and closes again
     * on every selection.
     */
    ListView usersListView;
    /**
     * Arrow beside the account field that opens the saved-user list; it is visible only in field
     * mode and only when at least one user is saved.
     */
    ImageView et_user_showLoggedUsers;
    private RelativeLayout loggedUsersLayout;
    /**
     * Kept so selectItem can refresh the rows after Plugin stores the choice.
     */
    private UserListAdapter listViewAdapter;
    private RelativeLayout passWordEditTextLayout;
    private RelativeLayout accountEditTextLayout;
    private EditText mETUser;
    EditText mETPwd;

    private Button loginButton;
    private Button facebookButton;
    private Button googleButton;
    private Button guestButton;
    private Button bindButton;
    /**
     * True while the account and password fields show, false while the saved-user panel does;
     * caltanixAccountLogin reads it to pick the login path.
     */
    boolean loginFieldsShown;

    /**
     * The account the panel displays and that a panel login switches to; it is set from savedUser
     * at setup and replaced on selection or deletion.
     */
    PTUser currentUser;

    public LoginForm(PTActivity host, HashMap<String, Object> args) {
        super(host);

        getWindow().setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);

        Context context = getContext();

        setContentView(R.layout.mosdk_form_login_layout);

        // init

        boolean canBack = host.canBack();
        // Hands this form to Plugin.authenticate as its AuthListener before any view is looked up.
        initAuths(host, this);

        ImageButton btn = (ImageButton) this.findViewById(SdkUtil.getViewId(context, "mosdk_id_back"));
        // The back arrow shows only when host.canBack() is true; the close button below is hidden
        // yet still wired.
        btn.setVisibility(canBack ? View.VISIBLE : View.INVISIBLE);
        btn.setOnClickListener(new LoginBackClickListener(this));
        btn = (ImageButton) this.findViewById(SdkUtil.getViewId(context, "mosdk_id_close"));
        btn.setVisibility(View.INVISIBLE);
        btn.setOnClickListener(new LoginCloseClickListener(this));

        String packageName = context.getPackageName();
        PTLog.info("LoginForm.<init>: package - " + packageName);

        // user panel
        boolean isSimple = "com.example.game".equals(packageName);

        PTController pc = PTController.instance();
        Plugin p = Plugin.getInstance();

        loggedUsersLayout = (RelativeLayout) this.findViewById(R.id.mosdk_login_form_logined_user_bg);
        bindButton = (Button) this.findViewById(R.id.mosdk_login_form_logined_user_item_bind_caltanix_account_btn);
        bindButton.setOnClickListener(new BindAccountClickListener(this));
        usersListView = (ListView) this.findViewById(R.id.mosdk_login_form_logined_users_list_view);

        // Inflated without a parent; the list takes it on as a footer once the adapter is set.
        listviewFooter = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.mosdk_login_form_logged_users_listview_footer_layout, null);

        UserListAdapter userListAdapter = new UserListAdapter(usersListView, this, getContext());
        usersListView.setAdapter(userListAdapter);
        usersListView.addFooterView(listviewFooter);

        listViewAdapter = userListAdapter;

        ImageView showLoggedUsers = (ImageView) this
                .findViewById(R.id.mosdk_login_form_logined_user_show_users_list_imageview);
        showLoggedUsers.setOnClickListener(new ShowUsersClickListener(this, showLoggedUsers));

        Button gotoLoginPageBtn = (Button) listviewFooter
                .findViewById(R.id.mosdk_login_form_logged_users_listview_footer_btn);

        gotoLoginPageBtn.setOnClickListener(new LoginFormClickListener(this, context));

        accountEditTextLayout = (RelativeLayout) this.findViewById(R.id.mosdk_et_user_bg);
        passWordEditTextLayout = (RelativeLayout) this.findViewById(R.id.mosdk_et_pwd_bg);

        // The saved-user count chooses the starting mode and whether the field arrow appears.
        int loggedInCount = p.getUserCount();
        mETUser = (EditText) this.findViewById(SdkUtil.getViewId(context, "mosdk_et_user"));

        et_user_showLoggedUsers = (ImageView) this
                .findViewById(R.id.mosdk_login_form_et_user_show_users_list_imageview);
        et_user_showLoggedUsers.setVisibility(loggedInCount == 0 ? View.INVISIBLE : View.VISIBLE);
        et_user_showLoggedUsers.setOnClickListener(new EditShowUsersClickListener(this));

        mETPwd = (EditText) this.findViewById(SdkUtil.getViewId(context, "mosdk_et_pwd"));
        // The password variation hides the typed characters; the typeface is reset afterwards
        // because that variation otherwise switches the field to a monospace font.
        mETPwd.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mETPwd.setTypeface(Typeface.DEFAULT);

        ImageButton pwdVisibilityButton = (ImageButton) findViewById(R.id.mosdk_et_pwd_imge_pw_visibility);
        pwdVisibilityButton.setOnClickListener(new PasswordVisibilityClickListener(this, pwdVisibilityButton));

        Object userName = args.get("arg.user.name");

        // Field mode when nothing is saved or when the caller passed a name, even an empty one
        // such as the footer button's. For example, 3 saved users and no name open the panel,
        // while 3 users with name "" open the fields.
        if (loggedInCount == 0 || userName != null) {
            loginFieldsShown = true;
            initLoginUI(args);
        } else {
            loginFieldsShown = false;
            initLoggedUsersUI();
        }

        Button button;

        // join button
        button = (Button) this.findViewById(SdkUtil.getViewId(context, "mosdk_id_join"));
        button.setOnClickListener(new JoinClickListener(this));

        // login button
        button = (Button) this.findViewById(SdkUtil.getViewId(context, "mosdk_id_login"));
        button.setEnabled(true);
        button.setOnClickListener(new AccountLoginClickListener(this, context));

        loginButton = button;

        // facebook button
        button = (Button) this.findViewById(R.id.mosdk_id_facebook_login_btn);
        button.setEnabled(true);
        button.setOnClickListener(new FacebookLoginClickListener(this, host));

        facebookButton = button;

        // google button
        button = (Button) this.findViewById(R.id.mosdk_id_google_login_btn);
        button.setEnabled(true);
        button.setOnClickListener(new GoogleLoginClickListener(this, host));

        googleButton = button;

        // guest button
        button = (Button) this.findViewById(SdkUtil.getViewId(context, "mosdk_id_guest"));
        button.setEnabled(true);
        button.setOnClickListener(new GuestLoginClickListener(this));

        guestButton = button;

        // find password
        button = (Button) this.findViewById(R.id.mosdk_id_find_password_btn);
        button.setOnClickListener(new FindPasswordClickListener(this));

        // Only a stored value of exactly "N" hides the find-password button; a missing key or any
        // other value leaves it visible.
        String val = pc.getValue("mosdk_login_page_find_pw_btn_visible");
        if (val != null && "N".equals(val)) {
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
        }

        // Sends the "login SDK" custom event through the controller each time the form is built.
        pc.customEventStatistics("login SDK");
    }

    @Override
    public void onStop() {

        super.onStop();

        PTLog.info("LoginForm.onStop");
    }

    /**
     * Shows the saved-user panel with the current account, or the newest one.
     */
    private void initLoggedUsersUI() {
        // The field arrow is hidden too, since in panel mode the list opens from the panel's own
        // arrow.
        loggedUsersLayout.setVisibility(View.VISIBLE);
        accountEditTextLayout.setVisibility(View.INVISIBLE);
        passWordEditTextLayout.setVisibility(View.INVISIBLE);
        et_user_showLoggedUsers.setVisibility(View.INVISIBLE);
        usersListView.setVisibility(View.GONE);
        // currentUser must be set before showCurrentUser, which reads it without a null check.
        currentUser = savedUser();
        showCurrentUser();
    }

    /**
     * Shows the account and password fields, the account filled with "arg.user.name".
     */
    private void initLoginUI(HashMap<String, Object> args) {
        loggedUsersLayout.setVisibility(View.INVISIBLE);
        accountEditTextLayout.setVisibility(View.VISIBLE);
        passWordEditTextLayout.setVisibility(View.VISIBLE);
        usersListView.setVisibility(View.GONE);
        // Set in field mode as well, so deletedItem has an account to compare against when the
        // list is opened from the field arrow.
        currentUser = savedUser();
        Object name = args.get("arg.user.name");
        // A missing name leaves the account field empty; the password field is cleared either way.
        mETUser.setText(null != name ? name.toString() : "");
        mETPwd.setText("");
    }

    /**
     * Prefers the plugin's current user while its id is still among the saved users. Otherwise it
     * falls back to saved index 0, so a current user whose id was removed yields getUser(0).
     */
    private static PTUser savedUser() {
        Plugin p = Plugin.getInstance();
        PTUser user = p.getCurrentUser();
        return (null != user && p.hasUser(user.getID())) ? user : p.getUser(0);
    }

    public void initAuths(PTActivity host, AuthListener auth) {
        Plugin.authenticate(host, auth);
    }

    /**
     * super is not called, so back never closes the dialog by itself; it only steps the host back
     * when host.canBack() allows.
     */
    @Override
    public void onBackPressed() {

        PTActivity host = this.getActivity();

        if (!host.canBack()) {
            return;
        }

        host.back();
    }

    // ================================================================
    // AuthListener
    // ================================================================

    @Override
    public void authLoginSuccess(MOAuth auth) {

        // Only success is forwarded, to Plugin with the host activity; failures and cancellations
        // are ignored here.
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

    // ================================================================
    // button handlers
    // ================================================================

    final void onClose() {

        PTActivity host = this.getActivity();
        host.dismiss();

        Plugin p = Plugin.getInstance();

        p.cancelLogin();
    }

    final void onJoin() {

        this.getActivity().state(JoinForm.class, true);

    }

    private void bindAccount(String id, String password) {

        PTController pc = PTController.instance();

        if (pc.getLoginListener() == null) {
            PTLog.info("LoginForm.login: invalid listener");
        } else {
            Plugin p = Plugin.getInstance();
            PTActivity host = this.getActivity();
            p.bindAccount(host, id, password);
        }
    }

    /**
     * The guest button opens Plugin's account center, and only when the controller has a login
     * listener; otherwise it just logs.
     */
    final void onGuest() {

        PTController pc = PTController.instance();

        if (pc.getLoginListener() == null) {
            PTLog.info("LoginForm.guestLogin: invalid listener");
        } else {
            Plugin p = Plugin.getInstance();
            p.openAccountCenter(this.getActivity());
        }
    }

    /**
     * Looks up the auth under its fixed key in the controller and starts it through Plugin on the
     * given host.
     */
    final void loginWithFacebook(PTActivity host) {

        PTController pc = PTController.instance();
        MOAuth auth = pc.getAuth("auth.facebook");

        Plugin p = Plugin.getInstance();
        p.authLogin(host, auth);
    }

    final void loginWithGoogle(PTActivity host) {

        PTController pc = PTController.instance();
        MOAuth auth = pc.getAuth("auth.google");

        Plugin p = Plugin.getInstance();
        p.authLogin(host, auth);
    }

    /**
     * The find-password button moves the host to DLVerificationForm.
     */
    final void findPassword() {

        PTActivity host = this.getActivity();

        host.state(DLVerificationForm.class, true);
    }

    /**
     * Does nothing unless the shown account is a guest, matching showCurrentUser, which shows the
     * bind button only for guests. The account travels to BindForm under "arg.user".
     */
    final void bindCaltanixAccount() {

        if (currentUser == null || !currentUser.isGuestAccount()) {
            return;
        }

        HashMap<String, Object> args = new HashMap<String, Object>();

        args.put("arg.user", currentUser);

        PTActivity host = this.getActivity();

        host.state(BindForm.class, args, true);
    }

    /**
     * Logs in with the fields after checking them, or with the account the saved-user panel shows.
     */
    final void caltanixAccountLogin(Context context) {
        PTActivity host = this.getActivity();
        // In panel mode no fields are checked; the shown account is switched to directly.
        if (!loginFieldsShown) {
            Plugin.getInstance().switchUser(host, currentUser);
            return;
        }
        String name = mETUser.getText().toString().trim();
        // The password is not trimmed, unlike the name, so its spaces count toward the length
        // check.
        String pwd = mETPwd.getText().toString();
        if (!SdkUtil.isAlphanumeric(name)) {
            SdkUtil.showErrorResource(context, "mosdk_str_err_account");
        } else if (!SdkUtil.hasMinimumLength(pwd)) {
            SdkUtil.showErrorResource(context, "mosdk_str_err_password");
        } else {
            Plugin.getInstance().loginWithAccount(host, name, pwd, "");
        }
    }

    /**
     * Shows currentUser on the saved-user panel; only a guest can be bound.
     */
    private void showCurrentUser() {
        TextView name = (TextView) this.findViewById(R.id.mosdk_login_form_logined_user_name);
        // The label comes from UserListAdapter.label, so the panel and the list rows format a user
        // the same way.
        name.setText(UserListAdapter.label(getContext(), currentUser));
        bindButton.setVisibility(currentUser.isGuestAccount() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Opens or closes the saved-user list under the given arrow.
     */
    final void toggleUsersList(ImageView arrow) {
        // Any state but VISIBLE counts as closed, so the first toggle from GONE opens the list.
        // bringToFront lifts it above its siblings, and the arrow image then reflects the new
        // state.
        boolean show = usersListView.getVisibility() != View.VISIBLE;
        usersListView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            usersListView.bringToFront();
        }
        arrow.setBackgroundResource(show ? R.drawable.mosdk_login_form_hide_logged_users
                : R.drawable.mosdk_login_form_show_logged_users);
    }

    @Override
    public void deletedItem(int position, PTUser user) {

        // Deleting the shown account replaces it, or falls back to the fields. Deleting any other
        // account only resets the panel arrow to its show image.
        if (currentUser.getID().equals(user.getID())) {

            updateLoggedUserUI();
        } else {

            ImageView showLoggedUsers = (ImageView) this
                    .findViewById(R.id.mosdk_login_form_logined_user_show_users_list_imageview);

            showLoggedUsers.setBackgroundResource(R.drawable.mosdk_login_form_show_logged_users);
        }
    }

    /**
     * After the shown account was deleted: shows the newest one left, or the login fields.
     */
    private void updateLoggedUserUI() {
        Plugin p = Plugin.getInstance();
        // For example, deleting the shown one of three saved users shows the new index 0. Deleting
        // the last one switches to fields with an empty name and hides the field arrow, since
        // nothing is left to list.
        if (0 < p.getUserCount()) {
            currentUser = p.getUser(0);
            showCurrentUser();
            return;
        }
        loginFieldsShown = true;
        initLoginUI(new HashMap<String, Object>());
        et_user_showLoggedUsers.setVisibility(View.INVISIBLE);
    }

    @Override
    public void selectItem(int position, PTUser item) {

        // The choice is stored through Plugin before the list refreshes. currentUser is set before
        // showCurrentUser so that call sees the new user.
        Context context = getContext();

        Plugin.getInstance().updateUser(context, item);
        listViewAdapter.notifyDataSetChanged();
        // The list closes on every selection, whichever mode it was opened from.
        usersListView.setVisibility(View.GONE);
        currentUser = item;

        // A pick made in field mode switches to panel mode and brings the panel to the front; in
        // panel mode only the panel's content changes.
        if (loginFieldsShown) {
            loggedUsersLayout.setVisibility(View.VISIBLE);
            loggedUsersLayout.bringToFront();
            accountEditTextLayout.setVisibility(View.INVISIBLE);
            passWordEditTextLayout.setVisibility(View.INVISIBLE);
            et_user_showLoggedUsers.setVisibility(View.INVISIBLE);

            loginFieldsShown = false;
        }

        showCurrentUser();
    }

    /**
     * Re-enables the four login buttons kept as fields; join and find-password are not touched.
     */
    public void enableLoginButtons() {
        guestButton.setEnabled(true);
        facebookButton.setEnabled(true);
        googleButton.setEnabled(true);
        loginButton.setEnabled(true);
    }
}
