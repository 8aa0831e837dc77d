/*
 * Drives the SDK's account screens end to end under Robolectric. Each test starts a local platform
 * server, builds the game activity and fires the game's login event. The helpers follow the
 * started intent into a PTActivity host and then click, type and wait on its current form. Results
 * are checked through the game's report list, the latest toast, the server's account, mail and
 * feedback records, and the users the Plugin keeps. restart() rebuilds the application the way a
 * process restart would. Other tests cover stored-user ordering, back navigation, permission
 * requests and SdkUtil's helpers.
 */
package com.caltanix.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static platformserver.TestRun.await;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.game.MainActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.ralnelia.lohsy.ljsomsh.base.PTPermissionManager;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.ui.BaseDialog;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;
import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.sdk.R;
import com.ralnelia.lohsy.sdk.SdkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import platformserver.PlatformServer;
import platformserver.TestRun;

/** Accounts from the game's login event, permissions, SdkUtil's helpers. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * A fresh server is started for each test and ended in tearDown. It exposes the accounts,
     * mails and feedback it received so that tests can assert on them.
     */
    private PlatformServer server;
    private Application app;
    private MainActivity game;
    /**
     * Set by open() to the activity the login event started. The view, click and type helpers act
     * on its current form, so they need open() first.
     */
    private PTActivity host;

    @Before
    public void setUp() throws Exception {
        server = TestRun.serve();
        app = RuntimeEnvironment.getApplication();
        // setup() takes the game activity through create, start and resume before any event is
        // triggered.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestRun.end(server);
    }

    /** The game's login event opens the SDK's screen; returns its first form. */
    private BaseDialog open() {
        // The event carries the game activity as arg.activity, and trigger must report that a
        // handler took it.
        NamedValueStore nvs = new NamedValueStore(game, "event.platform.login");
        nvs.put("arg.activity", game);
        assertTrue(PTController.instance().trigger(nvs));
        Intent intent;
        // Other activities may be started before the login screen, so intents are drained until
        // one carries the login case name; that intent is built into the host.
        do {
            intent = shadowOf(game).getNextStartedActivity();
        } while (!"case.platform.login".equals(intent.getStringExtra(PTActivity.CASE_NAME)));
        host = Robolectric.buildActivity(PTActivity.class, intent).setup().get();
        // Callers branch on this form's type. Once a user is saved, the tests expect a UsersForm
        // here.
        return host.getForm();
    }

    private View view(int id) {
        // The view is looked up on every call in whatever form is current, so it follows form
        // switches.
        return host.getForm().findViewById(id);
    }

    private void click(int id) {
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(view(id).performClick());
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String last() {
        // Returns an empty string when nothing has been reported yet, so assertions compare
        // against "" instead of failing on an index.
        return game.reports.isEmpty() ? "" : game.reports.get(game.reports.size() - 1);
    }

    private void loginWith(int button) throws Exception {
        // The wait ends on a new report or when loading stops, whichever comes first. A login
        // refused with only a toast therefore ends by its loading state clearing.
        int before = game.reports.size();
        click(button);
        await(() -> game.reports.size() > before || !PTActivity.isLoading());
    }

    /** Logs in (or registers when join) through the login form's fields. */
    private void account(String name, String pwd, boolean join) throws Exception {
        // The fields live on the LoginForm. From any other first form, such as the saved-users
        // list, the add button switches to it.
        if (!(open() instanceof LoginForm)) {
            click(R.id.mosdk_id_add);
        }
        // Registering switches to join mode, which needs the password repeated in the confirmation
        // field; join is then submitted with the submit button, not the login button.
        if (join) {
            click(R.id.mosdk_id_join);
            type(R.id.mosdk_et_pwd2, pwd);
        }
        type(R.id.mosdk_et_user, name);
        type(R.id.mosdk_et_pwd, pwd);
        loginWith(join ? R.id.mosdk_id_submit : R.id.mosdk_id_login);
    }

    /** From the saved-user panel to the account fields: the list's footer button. */
    private void fields() {
        // The arrow shows the saved-users list. Its last adapter row is the footer, whose button
        // leads to the account fields.
        click(R.id.mosdk_login_form_logined_user_show_users_list_imageview);
        ListView users = (ListView) view(R.id.mosdk_login_form_logined_users_list_view);
        View footer = users.getAdapter().getView(users.getAdapter().getCount() - 1, null, users);
        assertTrue(footer.findViewById(R.id.mosdk_login_form_logged_users_listview_footer_btn).performClick());
    }

    private void restart() {
        // After the application is terminated and recreated, PTController.instance() is a new
        // controller, so the game is registered again as its login listener.
        app.onTerminate();
        app.onCreate();
        PTController.instance().setLoginListener(game);
    }

    @Test
    public void registeringANewNameLogsItIn() throws Exception {
        // A new name is registered and logged in. The game hears loginSuccess with the
        // server-assigned id, the screen finishes, and the Plugin's current user carries that id.
        account("bob", "secret1", true);
        String id = server.accounts.idOf("bob");
        assertEquals("loginSuccess bob " + id, last());
        assertTrue(host.isFinishing());
        assertEquals(id, Plugin.getInstance().getCurrentUser().getID());

        // Registering the same name again is refused with error 1003's message, and the server
        // still holds one account.
        account("bob", "secret2", true);
        assertEquals(SdkUtil.getErrorMessage(app, 1003), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.accounts.count());
    }

    @Test
    public void accountLoginChecksFieldsAndAnswersAWrongPassword() throws Exception {
        account("bob", "secret1", true);
        // After the restart the saved user makes open() land elsewhere, so the add button and the
        // list footer are needed to reach the fields.
        restart();
        open();
        click(R.id.mosdk_id_add);
        fields();
        // With both fields empty the login stops before any request: the account error toast shows
        // and nothing is loading.
        click(R.id.mosdk_id_login);
        assertEquals(app.getString(R.string.mosdk_str_err_account), ShadowToast.getTextOfLatestToast());
        assertFalse(PTActivity.isLoading());

        type(R.id.mosdk_et_user, "bob");
        type(R.id.mosdk_et_pwd, "wrong12");
        // A wrong password gets error 1001's text and leaves the login button enabled for another
        // try.
        loginWith(R.id.mosdk_id_login);
        assertEquals(app.getString(R.string.mosdk_1001), ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.mosdk_id_login).isEnabled());

        type(R.id.mosdk_et_pwd, "secret1");
        loginWith(R.id.mosdk_id_login);
        assertEquals("loginSuccess bob " + server.accounts.idOf("bob"), last());
    }

    @Test
    public void guestLoginThenBindKeepsOneAccount() throws Exception {
        // A guest login stores a user without a name, so the report carries an empty name: two
        // spaces before the id.
        open();
        loginWith(R.id.mosdk_id_guest);
        PTUser guest = Plugin.getInstance().getCurrentUser();
        assertTrue(guest.isGuestAccount());
        assertEquals("loginSuccess  " + guest.getID(), last());

        open();
        click(R.id.mosdk_id_add);
        // A saved guest shows a bind button. Binding names the account but keeps the guest's id,
        // leaving one local user and one server account.
        assertEquals(View.VISIBLE, view(R.id.mosdk_login_form_logined_user_item_bind_caltanix_account_btn).getVisibility());
        click(R.id.mosdk_login_form_logined_user_item_bind_caltanix_account_btn);
        assertTrue(host.getForm() instanceof BindForm);
        type(R.id.mosdk_et_user, "carol");
        type(R.id.mosdk_et_pwd, "secret1");
        loginWith(R.id.mosdk_id_submit);
        assertEquals("loginSuccess carol " + guest.getID(), last());
        assertEquals(1, Plugin.getInstance().getUserCount());
        assertEquals(1, server.accounts.count());
    }

    @Test
    public void findPasswordAndFeedbackReachTheServer() throws Exception {
        account("bob", "secret1", true);
        open();
        click(R.id.mosdk_id_add);
        // The first click opens the verification form, and that form's button with the same id
        // opens the find-password form.
        click(R.id.mosdk_id_find_password_btn);
        click(R.id.mosdk_id_find_password_btn);
        assertTrue(host.getForm() instanceof FPForm);
        type(R.id.mosdk_et_user, "bob");
        type(R.id.mosdk_et_email, "bob@example.org");
        click(R.id.mosdk_id_submit);
        // The server records the request as "name email", and the screen returns to the
        // verification form with a sent toast.
        await(() -> !server.accounts.mails.isEmpty() && !PTActivity.isLoading());
        assertEquals("bob bob@example.org", server.accounts.mails.get(0));
        assertEquals(app.getString(R.string.mosdk_str_fp_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(host.getForm() instanceof DLVerificationForm);

        click(R.id.mosdk_id_feedback);
        // Empty feedback is refused locally with an error toast. Feedback that is sent is stored
        // by the server, prefixed with the logged-in user's id.
        click(R.id.mosdk_id_submit);
        assertEquals(app.getString(R.string.mosdk_str_err_feedback), ShadowToast.getTextOfLatestToast());
        type(R.id.mosdk_et_content, "Where are my gems?");
        click(R.id.mosdk_id_submit);
        await(() -> !server.accounts.feedback.isEmpty() && !PTActivity.isLoading());
        assertEquals(server.accounts.idOf("bob") + ": Where are my gems?", server.accounts.feedback.get(0));
        assertEquals(app.getString(R.string.mosdk_str_feedback_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedAccountsComeBackAndUsersFormEntersPausesAndNavigates() throws Exception {
        // Two registrations save two users. After the restart the one registered last is first in
        // the list.
        account("bob", "secret1", true);
        account("dave", "secret1", true);
        restart();
        assertEquals("dave", Plugin.getInstance().getUser(0).getName());

        // With saved users open() shows the UsersForm. Five timer slot messages let it enter on
        // its own with the first saved user, without any click.
        assertTrue(open() instanceof UsersForm);
        for (int i = 0; i < 5; i++) {
            PTController.instance().slotMessage("slot.appin.timer", new HashMap<String, Object>());
        }
        await(() -> last().startsWith("loginSuccess dave") && !PTActivity.isLoading());

        open();
        // After pause, a timer tick leaves the enter button with its plain text and no count.
        click(R.id.mosdk_id_pause);
        PTController.instance().slotMessage("slot.appin.timer", new HashMap<String, Object>());
        assertEquals(app.getString(R.string.mosdk_str_list_form_btn_enter), ((TextView) view(R.id.mosdk_id_enter)).getText());
        ListView items = (ListView) view(R.id.mosdk_lv_items);
        // Row 1 is the second saved user, and clicking it opens that user's AccountForm.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 0);
        assertTrue(host.getForm() instanceof AccountForm);
        assertEquals("bob", ((TextView) view(R.id.mosdk_account_name)).getText().toString());
        host.getForm().onBackPressed();
        click(R.id.mosdk_id_setting);
        assertTrue(host.getForm() instanceof SettingForm);
        ListView auths = (ListView) view(R.id.mosdk_lv_auths);
        // The settings form lists the auth providers, with Facebook in row 0.
        assertEquals("Facebook", ((TextView) auths.getAdapter().getView(0, null, auths)).getText().toString());
        host.getForm().onBackPressed();
        click(R.id.mosdk_id_add);
        assertTrue(host.getForm() instanceof LoginForm);

        click(R.id.mosdk_login_form_logined_user_show_users_list_imageview);
        ListView users = (ListView) view(R.id.mosdk_login_form_logined_users_list_view);
        assertEquals(View.VISIBLE, users.getVisibility());
        // Picking row 1 in the login form's list selects that user. Deleting row 0 afterwards
        // removes that selected user, shows the remaining one, and the removal outlasts a restart.
        users.getAdapter().getView(1, null, users).findViewById(R.id.mosdk_login_form_logged_users_item_name).performClick();
        assertEquals("bob", ((TextView) view(R.id.mosdk_login_form_logined_user_name)).getText().toString());
        users.getAdapter().getView(0, null, users).findViewById(R.id.mosdk_login_form_logged_users_item_delete).performClick();
        assertEquals("dave", ((TextView) view(R.id.mosdk_login_form_logined_user_name)).getText().toString());
        restart();
        assertEquals(1, Plugin.getInstance().getUserCount());
        assertEquals("dave", Plugin.getInstance().getUser(0).getName());
    }

    @Test
    public void closingTheLoginFormCancelsTheLogin() {
        open();
        click(R.id.mosdk_id_close);
        // Closing the login form reports loginCancelled to the game and finishes the screen.
        assertEquals("loginCancelled", last());
        assertTrue(host.isFinishing());
    }

    @Test
    public void storedUsersMoveToTheFrontKeepModifiersAndAreRemovedById() {
        Plugin p = Plugin.getInstance();
        // storeNewUser puts each new user first, so after a, b and c the order is c, b, a and
        // index 1 is b.
        p.storeNewUser(app, "a", "1", "t1");
        p.storeNewUser(app, "b", "2", "t2");
        p.storeNewUser(app, "c", "3", "t3");
        p.getUser(1).setModifiers(5);
        // Storing id 2 again puts the new name at the front, keeps b's modifiers of 5 and leaves c
        // second.
        PTUser b2 = p.storeNewUser(app, "b2", "2", "t4");
        assertSame(b2, p.getUser(0));
        assertEquals(5, b2.getModifiers());
        assertEquals("c", p.getUser(1).getName());
        // removeUser matches by id and returns false when nothing was removed. With two users
        // left, index 2 is out of range and getUser gives null.
        assertTrue(p.removeUser("3"));
        assertFalse(p.removeUser("3"));
        assertNull(p.getUser(2));
        // After saveUsers and a restart, both users come back with b2 as current and its modifiers
        // intact.
        p.saveUsers(app);
        restart();
        p = Plugin.getInstance();
        assertEquals(2, p.getUserCount());
        assertEquals("b2", p.getCurrentUser().getName());
        assertEquals(5, p.getUser(0).getModifiers());
    }

    @Test
    public void formsGoBackToTheFormTheyCameFrom() {
        open();
        // The first form has nowhere to go back to, so its back button is invisible.
        assertEquals(View.INVISIBLE, view(R.id.mosdk_id_back).getVisibility());
        click(R.id.mosdk_id_find_password_btn);
        click(R.id.mosdk_id_feedback);
        // Each form returns to the one it came from: feedback to verification, verification to
        // login, and join mode back to the login form.
        assertTrue(host.canBack());
        host.getForm().onBackPressed();
        assertTrue(host.getForm() instanceof DLVerificationForm);
        host.getForm().onBackPressed();
        assertTrue(host.getForm() instanceof LoginForm);
        click(R.id.mosdk_id_join);
        host.getForm().onBackPressed();
        assertTrue(host.getForm() instanceof LoginForm);
        // On the first form, a full down and up of the back key finishes the whole screen.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("the back key leaves the screen", host.isFinishing());
    }

    @Test
    public void aGoogleLogoutIsNoLogin() {
        // With a saved user shown, a bare success status from the Google auth starts no loading,
        // neither on the users form nor on the login form.
        Plugin.getInstance().storeNewUser(app, "bob", "1", "t1");
        assertTrue(open() instanceof UsersForm);
        com.ralnelia.lohsy.ljsomsh.google.Plugin google =
                (com.ralnelia.lohsy.ljsomsh.google.Plugin) PTController.instance().getAuth("auth.google");
        google.onResult(new Status(CommonStatusCodes.SUCCESS));
        assertFalse(PTActivity.isLoading());
        click(R.id.mosdk_id_add);
        google.onResult(new Status(CommonStatusCodes.SUCCESS));
        assertFalse(PTActivity.isLoading());
    }

    @Test
    public void permissionRequestAsksOnlyForWhatIsNotGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // CAMERA is granted beforehand, so only READ_CONTACTS is requested, under the given
        // request code 7.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        new PTPermissionManager().requestMultiplePermissions(
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS}, activity, 7);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        assertEquals(7, request.requestCode);
    }

    @Test
    public void sdkUtilHelpers() {
        // These checks show that isAlphanumeric rejects spaces and null, hasMinimumLength needs 6
        // characters, isDigitsOnly rejects a minus sign, and a value past the int range gives the
        // default 7.
        assertTrue(SdkUtil.isAlphanumeric("bob42"));
        assertFalse(SdkUtil.isAlphanumeric("bob 42"));
        assertFalse(SdkUtil.isAlphanumeric(null));
        assertTrue(SdkUtil.isValidEmail("a.b@mail.example.com"));
        assertFalse(SdkUtil.isValidEmail("a@mail.museum"));
        assertTrue(SdkUtil.hasMinimumLength("123456"));
        assertFalse(SdkUtil.hasMinimumLength("12345"));
        // isMd5Hash accepts an upper-case digest, while isAlnum32Token rejects a digest with a
        // 33rd character added.
        assertTrue(SdkUtil.isMd5Hash(SdkUtil.md5("abc").toUpperCase()));
        assertFalse(SdkUtil.isAlnum32Token(SdkUtil.md5("abc") + "0"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SdkUtil.md5("abc"));
        // toHex writes two lower-case digits per byte, reading bytes as unsigned, so -1 becomes
        // ff.
        assertEquals("a700ff", SdkUtil.toHex(new byte[]{(byte) 0xA7, 0, -1}));
        // urlEncode uses form encoding, turning a space into a plus and & into %26, and turns null
        // into an empty string.
        assertEquals("a+b%26c", SdkUtil.urlEncode("a b&c"));
        assertEquals("", SdkUtil.urlEncode(null));
        assertFalse(SdkUtil.isDigitsOnly("-1"));
        assertEquals(7, SdkUtil.parseIntOrDefault("2147483648", 7));
        int id = SdkUtil.nextId();
        // Consecutive calls to nextId differ by one.
        assertEquals(id + 1, SdkUtil.nextId());
        assertEquals("Wrong password.", SdkUtil.getErrorMessage(app, 1001));
        // An unknown error code falls back to the generic unknown-error text.
        assertEquals(app.getString(R.string.mosdk_unkown_server_error_code), SdkUtil.getErrorMessage(app, 42));
        // The format is found by resource name, so the enter format with 3 gives "Enter (3)".
        assertEquals("Enter (3)", SdkUtil.formatString(app, "mosdk_str_list_form_btn_enter_s", 3));
    }
}
