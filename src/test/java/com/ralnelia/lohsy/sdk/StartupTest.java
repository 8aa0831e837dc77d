/*
 * Runs the SDK's start-up against a local platform server under Robolectric and checks what the
 * game sees: the init result in its reports list, the values the controller holds, any dialogs
 * still showing, and the activities started. Each test gets a fresh server in setUp and ends both
 * app and server in tearDown, so any server setting must be put before startGame builds the main
 * activity the controller names. The SDK's requests run on other threads, so each check of their
 * effect goes through await, which idles the main looper until the condition holds or fails with
 * "timed out".
 */
package com.ralnelia.lohsy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static platformserver.TestRun.await;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.example.game.MainActivity;
import com.ralnelia.lohsy.ljsomsh.ui.MOProgressForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import platformserver.PlatformServer;
import platformserver.TestRun;

/** Start-up (settings sync, start ad, init result, update tip), ads and downloads. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private static final String REDIRECT = "https://gateway.example/ad/start?from=start";
    private PlatformServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // serve starts the server and points the mosdk.server system property at it, so it must
        // run before the game starts the SDK.
        server = TestRun.serve();
        app = RuntimeEnvironment.getApplication();
        PTActivity.setActivity(null); // statics persist: a screen an earlier test left open
    }

    @After
    public void tearDown() {
        TestRun.end(server);
    }

    /** creates the game's main activity, named by the controller, which starts the SDK up */
    private MainActivity startGame() throws Exception {
        // asSubclass throws ClassCastException here if the named class is not a MainActivity;
        // setup() takes the activity through create, start and resume, which starts the SDK.
        Class<?> main = Class.forName(PTController.instance().getMainActivityName());
        return (MainActivity) Robolectric.buildActivity(main.asSubclass(MainActivity.class)).setup().get();
    }

    /** the game's init result, once the main looper has run it (the SDK's requests run on threads) */
    private static String initResult(MainActivity game) throws InterruptedException {
        // The first report is the init result; await allows about 1000 rounds of a looper idle and
        // a 10 ms sleep.
        await(() -> !game.reports.isEmpty());
        return game.reports.get(0);
    }

    /** starts the game with a start ad of the given duration and opens the progress screen it asks for */
    private PTActivity startWithAd(int duration) throws Exception {
        // The duration seems to be counted in seconds, since the close test idles 2 seconds for a
        // duration of 2.
        server.settings.putAd("start", duration);
        startGame();
        // peek only waits for the intent; getNext then takes it off the queue, so the redirect
        // opened later is the next started activity.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("case.progress", intent.getStringExtra(PTActivity.CASE_NAME));
        return Robolectric.buildActivity(PTActivity.class, intent).setup().get();
    }

    private String nextOpenedUrl() {
        Intent view = shadowOf(app).getNextStartedActivity();
        // Gives null when nothing was started, and "null" when the intent carries no data.
        return view == null ? null : String.valueOf(view.getData());
    }

    @Test
    public void startSyncsSettingsAndReportsSuccess() throws Exception {
        server.settings.values.put("mosdk_login_page_find_pw_btn_visible", "0");
        MainActivity game = startGame();
        assertEquals("initSuccess", initResult(game));
        assertEquals("0", PTController.instance().getValue("mosdk_login_page_find_pw_btn_visible"));
        // getShownDialogs lists every dialog that was ever shown, so none still showing means the
        // loading and update dialogs were dismissed.
        assertTrue("no loading or update tip left", ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertNull("no start ad, nothing opened", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void firstStartWithServerDownReportsFailure() throws Exception {
        server.stop();
        MainActivity game = startGame();
        assertTrue(initResult(game).startsWith("initFailure "));
        // The server was stopped before any sync, so nothing was saved and the value is null.
        assertNull(PTController.instance().getValue("mosdk_login_page_find_pw_btn_visible"));
    }

    @Test
    public void laterStartWithServerDownUsesSavedSettings() throws Exception {
        server.settings.values.put("mosdk_facebook_txt_success", "saved");
        initResult(startGame());
        // The server now holds a different value, so reading "saved" afterwards proves the value
        // came from the earlier sync and not from the server.
        server.settings.values.put("mosdk_facebook_txt_success", "newer");
        server.stop();
        // Ending and recreating the application simulates a later start of the app in the same
        // test.
        app.onTerminate();
        app.onCreate();
        assertEquals("initSuccess", initResult(startGame()));
        assertEquals("saved", PTController.instance().getValue("mosdk_facebook_txt_success"));
    }

    @Test
    public void newerSettingsVersionShowsUpdateTip() throws Exception {
        // One version above the app's own, so with versionCode 5 the server reports 6, which
        // triggers the tip.
        server.settings.version = SdkUtil.getPackageInfo(app).versionCode + 1;
        initResult(startGame());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof UpdateTipDialog);
        assertTrue(tip.isShowing());
        shadowOf(app).checkActivities(true); // no store app to open the page
        // With checkActivities on, starting an activity that nothing resolves throws, so the click
        // must cope with that and still close the tip.
        assertTrue(tip.findViewById(R.id.mosdk_update_tip_ok).performClick());
        assertFalse(tip.isShowing());
    }

    @Test
    public void startAdWithDurationShowsProgressScreenAndClosingReportsInit() throws Exception {
        PTActivity screen = startWithAd(2);
        MainActivity game = (MainActivity) PTController.instance().getInitListener();
        assertTrue(screen.getForm() instanceof MOProgressForm);
        assertTrue(screen.getForm().isShowing());
        assertTrue("reported only when the screen closes", game.reports.isEmpty());
        // Advancing the looper clock by the ad's 2 seconds lets the countdown close the screen,
        // and only then is init reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("initSuccess", initResult(game));
        assertTrue(screen.isFinishing());
        assertEquals(REDIRECT, nextOpenedUrl());
    }

    @Test
    public void clickingStartAdOpensItsLink() throws Exception {
        // A 30-second ad cannot close by its countdown during the test, so only the click closes
        // it.
        PTActivity screen = startWithAd(30);
        screen.getForm().findViewById(R.id.mosdk_progress_ad).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(REDIRECT, nextOpenedUrl());
        assertEquals("initSuccess", initResult((MainActivity) PTController.instance().getInitListener()));
    }

    @Test
    public void startAdWithoutDurationOpensRedirectAndReportsAtOnce() throws Exception {
        // A duration of 0 skips the progress screen: the redirect opens and init is reported with
        // no clock advanced.
        server.settings.putAd("start", 0);
        assertEquals("initSuccess", initResult(startGame()));
        assertEquals("no progress screen", REDIRECT, nextOpenedUrl());
    }

    @Test
    public void adImageIsDownloadedToAFileAndShown() throws Exception {
        ImageView image = startWithAd(30).getForm().findViewById(R.id.mosdk_progress_ad);
        await(() -> image.getDrawable() != null);
        File[] files = app.getFilesDir().listFiles();
        // Exactly one file is allowed, so the download must not leave a second or temporary file
        // behind.
        assertEquals(1, files.length);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(files[0])) {
            assertEquals(4, in.read(head));
        }
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
    }
}
