package com.ralnelia.lohsy.sdk.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.game.MainActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.caltanix.sdk.ui.LoginForm;
import com.caltanix.sdk.ui.UsersForm;
import com.ralnelia.lohsy.sdk.DLActivityDialog;
import com.ralnelia.lohsy.sdk.MOWebLoaderActivity;
import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.sdk.R;
import com.ralnelia.lohsy.ljsomsh.activitymodes.ActivityMode1;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.function.BooleanSupplier;

import platformserver.PlatformServer;

/** J9 Facebook login, J10 Google login, J16 the Facebook SNS view, J17 the activity views, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private final PlatformServer server = new PlatformServer();
    private final PTUser user = new PTUser("tom", "u1", "tok");
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("mosdk.server", server.url());
        String[] values = {"mosdk_facebook_app_id", "1234567890", "mosdk_facebook_txt_share", "Share",
                "mosdk_facebook_txt_invite", "Invite", "mosdk_facebook_txt_like", "Like",
                "mosdk_facebook_txt_invite_msg", "Come and play", "mosdk_facebook_share_link", "https://gateway.example/game",
                "mosdk_model_model2_image", "https://ads.example/api/image?slot=model2"};
        for (int i = 0; i < values.length; i += 2) {
            server.settings.values.put(values[i], values[i + 1]);
        }
        app = RuntimeEnvironment.getApplication();
        // a device grants INTERNET at install; it has no ad-id service for Facebook's app events to bind
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        startGame();
    }

    /** the game's main activity starts, and the SDK syncs the server's settings */
    private void startGame() throws Exception {
        game = Robolectric.buildActivity(Class.forName(PTController.instance().getMainActivityName())
                .asSubclass(Activity.class)).setup().get();
        await(() -> PTController.instance().getValue("mosdk_facebook_app_id") != null);
    }

    @After
    public void tearDown() {
        app.onTerminate();
        server.stop();
        System.clearProperty("mosdk.server");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** the game's event for its logged-in user and role r1 on server s1; returned with its answer */
    private NamedValueStore trigger(String name) {
        NamedValueStore nvs = new NamedValueStore(game, name);
        nvs.put("arg.activity", game);
        nvs.put("arg.user", user);
        nvs.put("arg.server", "s1");
        nvs.put("arg.role", "r1");
        nvs.put("arg.locale", "en");
        assertTrue(PTController.instance().trigger(nvs));
        return nvs;
    }

    private PTActivity open(String event) {
        trigger(event);
        return Robolectric.buildActivity(PTActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static View view(Dialog form, String tag) {
        return form.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static String text(Dialog form, String tag) {
        return ((TextView) view(form, tag)).getText().toString();
    }

    /** clicks the view and answers the Facebook dialog it starts with the given results */
    private static void facebookAnswers(PTActivity host, View button, String... results) {
        button.performClick();
        ShadowActivity.IntentForResult call = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", call.intent.getComponent().getClassName());
        Bundle bundle = new Bundle();
        for (int i = 0; i < results.length; i += 2) {
            bundle.putString(results[i], results[i + 1]);
        }
        shadowOf(host).receiveResult(call.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(call.intent, bundle, null));
    }

    /** the game opens the login and, with saved accounts, goes on to the login form */
    private LoginForm loginForm() {
        PTActivity host = open("event.platform.login");
        if (host.getForm() instanceof UsersForm) {
            host.getForm().findViewById(R.id.mosdk_id_add).performClick();
        }
        return (LoginForm) host.getForm();
    }

    private String loginReport(int count) throws Exception {
        List<String> reports = ((MainActivity) game).reports;
        await(() -> reports.stream().filter(r -> r.startsWith("login")).count() == count);
        return reports.get(reports.size() - 1);
    }

    private static void facebookSays(String userId) {
        AccessToken token = new AccessToken("tok-" + userId, "1234567890", userId, Collections.singleton("public_profile"),
                null, null, new Date(System.currentTimeMillis() + 3600000), null);
        Plugin.getInstance().onSuccess(new LoginResult(token, token.getPermissions(), Collections.<String>emptySet()));
    }

    @Test
    public void facebookLoginLogsTheFacebookUserInOnThePlatform() throws Exception {
        LoginForm form = loginForm();
        View button = form.findViewById(R.id.mosdk_id_facebook_login_btn);
        button.performClick();
        Intent login = shadowOf(form.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        Plugin.getInstance().onCancel();
        Plugin.getInstance().onError(new FacebookException("network"));
        assertTrue(form.isShowing() && button.isEnabled());
        facebookSays("fb-100");
        String first = loginReport(1);
        assertTrue(first, first.startsWith("loginSuccess"));

        loginForm().findViewById(R.id.mosdk_id_facebook_login_btn).performClick();
        facebookSays("fb-100");
        assertEquals("same Facebook id, same account", first, loginReport(2));
    }

    @Test
    public void googleSignInResultLogsTheAccountInAndAFailureIsNot() throws Exception {
        LoginForm form = loginForm();
        View button = form.findViewById(R.id.mosdk_id_google_login_btn);
        button.performClick();
        ShadowActivity.IntentForResult call = shadowOf(form.getActivity()).getNextStartedActivityForResult();
        shadowOf(form.getActivity()).receiveResult(call.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertTrue(form.isShowing() && button.isEnabled());
        assertTrue(((MainActivity) game).reports.stream().noneMatch(r -> r.startsWith("login")));

        button.performClick();
        call = shadowOf(form.getActivity()).getNextStartedActivityForResult();
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-7").put("displayName", "Ann")
                .put("expirationTime", "9999999999").put("grantedScopes", new JSONArray())
                .put("obfuscatedIdentifier", "x").toString());
        shadowOf(form.getActivity()).receiveResult(call.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        String report = loginReport(1);
        assertTrue(report, report.startsWith("loginSuccess"));
    }

    private boolean redDot() {
        return (Boolean) trigger("event.facebook.reddot").get("arg.return");
    }

    @Test
    public void snsViewShowsEventDataAndReportsShareInviteAndLike() throws Exception {
        server.activity.likes.put("s1", new LinkedHashSet<>(Arrays.asList("u7")));
        assertTrue(redDot());
        PTActivity host = open("event.facebook.snsview");
        SnsViewForm form = (SnsViewForm) host.getForm();
        await(() -> view(form, "share.num") != null);
        assertEquals("Share", form.fbTab.get(0).getText().toString());
        assertEquals("0 / 3", text(form, "share.num"));

        facebookAnswers(host, view(form, "share"), "completionGesture", "post", "postId", "p1");
        await(() -> "Done! (1/3)".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, (int) server.activity.shares.get("s1/u1"));
        facebookAnswers(host, view(form, "share"), "completionGesture", "cancel");
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());

        form.fbTab.get(1).performClick();
        facebookAnswers(host, view(form, "invite"), "request", "req1", "to[0]", "f1", "to[1]", "f2");
        await(() -> server.activity.invites.containsKey("s1/u1"));
        assertEquals(Arrays.asList("f1", "f2"), Arrays.asList(server.activity.invites.get("s1/u1").toArray()));

        form.fbTab.get(2).performClick();
        assertEquals("1", text(form, "like.num"));
        view(form, "like").performClick();
        await(() -> "2".equals(text(form, "like.num")));
        assertTrue(server.activity.likes.get("s1").contains("u1"));
        assertFalse("all three tabs seen", redDot());
    }

    @Test
    public void activityViewsShowTheirSettingsAndOpenTheirLinks() throws Exception {
        PTActivity host = open("event.activity.model1");
        ActivityMode1 mode = (ActivityMode1) host.getForm();
        assertEquals("Invite friends", ((TextView) mode.findViewById(R.id.mosdk_mode1_title)).getText().toString());
        ImageView picture = mode.findViewById(R.id.mosdk_mode1_image);
        await(() -> picture.getDrawable() != null);
        TextView reward = mode.findViewById(R.id.mosdk_mode1_reward);
        assertEquals("Get reward", reward.getText().toString());
        reward.performClick();
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(MOWebLoaderActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://gateway.example/event", web.getStringExtra("urlforload"));
        Activity loader = Robolectric.buildActivity(MOWebLoaderActivity.class, web).setup().get();
        ViewGroup content = loader.findViewById(android.R.id.content);
        assertEquals("https://gateway.example/event", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

        host = open("event.activity.model2");
        DLActivityDialog dialog = (DLActivityDialog) host.getForm();
        assertEquals("Event 2", ((TextView) dialog.findViewById(R.id.mosdk_dl_title)).getText().toString());
        ImageView image = dialog.findViewById(R.id.mosdk_dl_image);
        await(() -> image.getDrawable() != null);
        TextView go = dialog.findViewById(R.id.mosdk_dl_go);
        assertEquals("Join", go.getText().toString());
        go.performClick();
        assertEquals("https://gateway.example/event/2", shadowOf(host).getNextStartedActivity().getStringExtra("urlforload"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void snsViewOpensTheTabTheSettingsNameAndTheFirstOtherwise() throws Exception {
        for (String[] c : new String[][]{{"invite", "1"}, {"nothing", "0"}}) {
            server.settings.values.put("mosdk_facebook_tab", c[0]);
            app.onTerminate();
            app.onCreate();
            startGame();
            await(() -> c[0].equals(PTController.instance().getValue("mosdk_facebook_tab")));
            SnsViewForm form = (SnsViewForm) open("event.facebook.snsview").getForm();
            await(() -> !form.actData.isEmpty());
            assertTrue(c[0], form.fbTab.get(Integer.parseInt(c[1])).isSelected());
        }
    }

    @Test
    public void activityDataParsesItsFieldsAndKeepsMissingOnes() throws Exception {
        HashMap<String, ActivityData> all = ActivityData.parseAll(new JSONObject(
                "{\"invite\":{\"total\":2,\"max\":10,\"ids\":[4,5],\"rows\":[{\"id\":\"f1\"}]},\"like\":{\"selected\":1}}"));
        ActivityData invite = all.get("invite");
        assertEquals(2, invite.getTotal());
        assertEquals(10, invite.getMaxCount());
        assertEquals(Arrays.asList(4, 5), invite.getIds());
        assertEquals("f1", invite.getRows().get(0).get("id"));
        ActivityData like = all.get("like");
        assertEquals(1, like.getSelected());
        assertEquals(0, like.getTotal());
        assertTrue(like.getRows().isEmpty());
        assertSame(null, all.get("share"));
    }
}
