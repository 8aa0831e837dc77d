/*
 * Drives the SDK's Facebook and Google logins, its SNS view, and its activity views through their
 * screens against a local platform server. setUp puts a Facebook app id and an invite message into
 * the server's settings, then starts the game and waits until the app id has synced. Each test
 * sends an event through the controller with trigger, builds the PTActivity that event starts, and
 * finds views in the activity's form either by id or by tag. External services are never run:
 * answer checks which activity a button starts and hands back a prepared result, the way
 * Facebook's or Google's activity would. The last test parses ActivityData straight from JSON.
 */
package com.ralnelia.lohsy.sdk.facebook;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static platformserver.TestRun.await;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltanix.sdk.ui.UsersForm;
import com.example.game.MainActivity;
import com.facebook.AccessToken;
import com.facebook.internal.NativeProtocol;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.ralnelia.lohsy.sdk.MOWebLoaderActivity;
import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.sdk.R;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import platformserver.PlatformServer;
import platformserver.TestRun;

/** Facebook login, Google login, SNS view, activity views, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * The class name the Facebook SDK starts for logins and dialogs; answer checks each started
     * intent against it.
     */
    private static final String FACEBOOK = "com.facebook.FacebookActivity";
    private PlatformServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        server = TestRun.serve();
        // The id must match the application id of the AccessToken that the Facebook login test
        // builds, and startGame uses its arrival as the sign that the sync is done.
        server.settings.values.put("mosdk_facebook_app_id", "1234567890");
        server.settings.values.put("mosdk_facebook_txt_invite_msg", "Come and play");
        // a device grants INTERNET at install; it has no ad-id service for Facebook's app events to bind
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        // After this, bindService for that action returns false.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        startGame();
    }

    /** the game's main activity starts, and the SDK syncs the server's settings */
    private void startGame() throws Exception {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> PTController.instance().getValue("mosdk_facebook_app_id") != null);
    }

    @After
    public void tearDown() {
        TestRun.end(server);
    }

    /** the game's event for its logged-in user u1 and role r1 on server s1, with its answer */
    private NamedValueStore trigger(String name) {
        // Every argument goes under an "arg." key in the same store that the controller writes its
        // answer to, as redDot reads "arg.return".
        NamedValueStore nvs = new NamedValueStore(game, name);
        nvs.put("arg.activity", game);
        nvs.put("arg.user", new PTUser("tom", "u1", "tok"));
        nvs.put("arg.server", "s1");
        nvs.put("arg.role", "r1");
        nvs.put("arg.locale", "en");
        // The controller returns false for an event it does not handle, which fails the test here.
        assertTrue(PTController.instance().trigger(nvs));
        return nvs;
    }

    private PTActivity open(String event) {
        trigger(event);
        return Robolectric.buildActivity(PTActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static View view(PTActivity host, String tag) {
        // The form is a dialog with its own window, so tagged views are searched in that window's
        // decor view and not in the activity's.
        return host.getForm().getWindow().getDecorView().findViewWithTag(tag);
    }

    private static String text(PTActivity host, String tag) {
        return ((TextView) view(host, tag)).getText().toString();
    }

    private static String text(Dialog form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** clicks the button, checks the service it starts and answers as that service does */
    private static void answer(PTActivity host, View button, String service, int code, Function<Intent, Intent> result) {
        button.performClick();
        // Taking the started intent removes it from the queue; receiveResult then delivers code
        // and data to the activity's onActivityResult for that call.
        Intent call = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(service, call.getComponent().getClassName());
        shadowOf(host).receiveResult(call, code, result.apply(call));
    }

    /** a Facebook dialog's answer */
    private static Function<Intent, Intent> dialogSays(String... results) {
        Bundle bundle = new Bundle();
        // Arguments come in key/value pairs, so ("completionGesture", "post", "postId", "p1")
        // gives a bundle with two entries; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < results.length; i += 2) {
            bundle.putString(results[i], results[i + 1]);
        }
        // The bundle becomes the results of the result intent in Facebook's native protocol form
        // for the call, with no error.
        return call -> NativeProtocol.createProtocolResultIntent(call, bundle, null);
    }

    /** the game opens the login and, past the saved accounts, the login form */
    private PTActivity loginForm() {
        PTActivity host = open("event.platform.login");
        // When saved accounts exist the login opens on UsersForm, and its add button leads on to
        // the login form, so both the first and the second login reach the same button.
        if (host.getForm() instanceof UsersForm) {
            host.getForm().findViewById(R.id.mosdk_id_add).performClick();
        }
        return host;
    }

    private String loginReport(int count) throws Exception {
        // Counts only reports starting with "login"; the latest report is taken as the one that
        // brought the count to the expected value.
        await(() -> game.reports.stream().filter(r -> r.startsWith("login")).count() == count);
        return game.reports.get(game.reports.size() - 1);
    }

    @Test
    public void facebookLoginLogsTheFacebookUserInOnThePlatform() throws Exception {
        // Facebook's login activity answers a granted login so
        var make = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", Class.forName("com.facebook.login.LoginClient$Request"), AccessToken.class);
        // createTokenResult is not public, so reflection builds the Result, with a null request,
        // from a token whose application id matches the synced setting.
        make.setAccessible(true);
        Intent granted = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) make.invoke(null, null,
                new AccessToken("tok", "1234567890", "fb-100", Collections.singleton("public_profile"), null, null, null, null)));
        // a share left in the SNS view before does not take the login's result
        trigger("event.facebook.snsview");
        var sns = Robolectric.buildActivity(PTActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        await(() -> view(sns.get(), "share") != null);
        answer(sns.get(), view(sns.get(), "share"), FACEBOOK, RESULT_OK, dialogSays("completionGesture", "cancel"));
        sns.destroy();
        PTActivity host = loginForm();
        View button = host.getForm().findViewById(R.id.mosdk_id_facebook_login_btn);
        // The cancelled try and the empty OK try must not produce a login report, because
        // loginReport(1) below expects exactly one.
        answer(host, button, FACEBOOK, RESULT_CANCELED, call -> null);
        answer(host, button, FACEBOOK, RESULT_OK, call -> new Intent()); // failed: no result
        answer(host, button, FACEBOOK, RESULT_OK, call -> granted);
        String first = loginReport(1);
        assertTrue(first, first.startsWith("loginSuccess"));
        host = loginForm();
        answer(host, host.getForm().findViewById(R.id.mosdk_id_facebook_login_btn), FACEBOOK, RESULT_OK, call -> granted);
        // An identical report for a second login with the same Facebook user shows that it maps to
        // the same platform account.
        assertEquals("same Facebook id, same account", first, loginReport(2));
    }

    @Test
    public void googleSignInLogsTheAccountInAndAFailedOneDoesNot() throws Exception {
        String google = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity";
        PTActivity host = loginForm();
        View button = host.getForm().findViewById(R.id.mosdk_id_google_login_btn);
        // A cancelled result carrying a non-success status; loginReport(1) below proves it
        // reported nothing.
        answer(host, button, google, RESULT_CANCELED, call -> new Intent().putExtra("googleSignInStatus", new Status(12501)));
        // zaa builds the account from this JSON; the report must begin with its display name.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-7\",\"displayName\":\"Ann\","
                + "\"expirationTime\":\"9999999999\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"x\"}");
        answer(host, button, google, RESULT_OK,
                call -> new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        String report = loginReport(1);
        assertTrue(report, report.startsWith("loginSuccess Ann"));
    }

    private boolean redDot() {
        // A missing answer makes this cast give null, and unboxing null throws
        // NullPointerException.
        return (Boolean) trigger("event.facebook.reddot").get("arg.return");
    }

    @Test
    public void snsViewShowsEventDataAndReportsShareInviteAndLike() throws Exception {
        // One like from another user on server s1, so the like count starts at "1" and u1's like
        // makes it "2".
        server.activity.likes.put("s1", new HashSet<>(Set.of("u7")));
        assertTrue(redDot());
        PTActivity host = open("event.facebook.snsview");
        SnsViewForm form = (SnsViewForm) host.getForm();
        // The view tagged share.num appears once the event data has loaded; the existing comment
        // ties the icon's INVISIBLE state to the ad image being in.
        await(() -> view(host, "share.num") != null && form.ivIcon.getVisibility() == View.INVISIBLE); // ad image in
        assertEquals("0 / 3", text(host, "share.num"));
        form.adButton.performClick();
        assertEquals("https://gateway.example/ad/fbshare", shadowOf(host).getNextStartedActivity().getDataString());

        // A post with a postId counts as a share, which the toast shows as "Done! (1/3)", while a
        // cancel gesture counts nothing and only toasts "Cancelled".
        answer(host, view(host, "share"), FACEBOOK, RESULT_OK, dialogSays("completionGesture", "post", "postId", "p1"));
        await(() -> "Done! (1/3)".equals(ShadowToast.getTextOfLatestToast()));
        answer(host, view(host, "share"), FACEBOOK, RESULT_OK, dialogSays("completionGesture", "cancel"));
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());

        form.fbTab.get(1).performClick();
        // The recipients to[0] and to[1] must reach the server, which keeps them under the key
        // "s1/u1", that is server and user.
        answer(host, view(host, "invite"), FACEBOOK, RESULT_OK, dialogSays("request", "r", "to[0]", "f1", "to[1]", "f2"));
        await(() -> "[f1, f2]".equals(String.valueOf(server.activity.invites.get("s1/u1"))));

        form.fbTab.get(2).performClick();
        assertEquals("1", text(host, "like.num"));
        view(host, "like").performClick();
        await(() -> "2".equals(text(host, "like.num")));
        // The red dot was on at the start; after visiting all three tabs it must be off.
        assertFalse("all three tabs seen", redDot());
    }

    @Test
    public void activityViewsShowTheirSettingsAndOpenTheirLinks() throws Exception {
        PTActivity host = open("event.activity.model1");
        Dialog mode = host.getForm();
        assertEquals("Invite friends Get reward", text(mode, R.id.mosdk_mode1_title) + " " + text(mode, R.id.mosdk_mode1_reward));
        await(() -> ((ImageView) mode.findViewById(R.id.mosdk_mode1_image)).getDrawable() != null);
        mode.findViewById(R.id.mosdk_mode1_reward).performClick();
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(MOWebLoaderActivity.class.getName(), web.getComponent().getClassName());
        // The web loader's content view holds the WebView as its first child, and the event link
        // must be the URL it last loaded.
        ViewGroup page = Robolectric.buildActivity(MOWebLoaderActivity.class, web).setup().get().findViewById(android.R.id.content);
        assertEquals("https://gateway.example/event", shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());

        host = open("event.activity.model2");
        Dialog dialog = host.getForm();
        assertEquals("Event 2 Join", text(dialog, R.id.mosdk_dl_title) + " " + text(dialog, R.id.mosdk_dl_go));
        await(() -> ((ImageView) dialog.findViewById(R.id.mosdk_dl_image)).getDrawable() != null);
        dialog.findViewById(R.id.mosdk_dl_go).performClick();
        // Unlike mode1, this view passes its link in the urlforload extra and closes its own
        // screen.
        assertEquals("https://gateway.example/event/2", shadowOf(host).getNextStartedActivity().getStringExtra("urlforload"));
        assertTrue(host.isFinishing());
        PTActivity model3 = open("event.activity.model3");
        model3.getForm().onBackPressed();
        await(model3::isFinishing); // back closes the view too
    }

    @Test
    public void snsViewOpensTheTabTheSettingsNameAndTheFirstOtherwise() throws Exception {
        // Each case pairs a tab setting with the index of the tab expected to be selected:
        // "invite" selects 1, and an unknown name falls back to 0.
        for (String[] c : new String[][]{{"invite", "1"}, {"nothing", "0"}}) {
            server.settings.values.put("mosdk_facebook_tab", c[0]);
            // Restarting the app makes the SDK sync again; the await waits for the new value,
            // since the previous sync's value would stay in place until then.
            app.onTerminate();
            app.onCreate();
            startGame();
            await(() -> c[0].equals(PTController.instance().getValue("mosdk_facebook_tab")));
            SnsViewForm form = (SnsViewForm) open("event.facebook.snsview").getForm();
            // The selected tab is checked only after the event data has loaded.
            await(() -> !form.actData.isEmpty());
            assertTrue(c[0], form.fbTab.get(Integer.parseInt(c[1])).isSelected());
        }
    }

    @Test
    public void activityDataParsesItsFieldsAndKeepsMissingOnes() throws Exception {
        var all = ActivityData.parseAll(new JSONObject(
                "{\"invite\":{\"total\":2,\"max\":10,\"ids\":[4,5],\"rows\":[{\"id\":\"f1\"}]},\"like\":{\"selected\":1}}"));
        ActivityData invite = all.get("invite"), like = all.get("like");
        assertEquals(Arrays.asList(2, 10, Arrays.asList(4, 5), "f1"),
                Arrays.asList(invite.getTotal(), invite.getMaxCount(), invite.getIds(), invite.getRows().get(0).get("id")));
        // Fields missing from the JSON keep their defaults: a total of 0 and empty rows, and a
        // section absent from the JSON ("share") has no entry in the map.
        assertEquals(Arrays.asList(1, 0, true, false),
                Arrays.asList(like.getSelected(), like.getTotal(), like.getRows().isEmpty(), all.containsKey("share")));
    }
}
