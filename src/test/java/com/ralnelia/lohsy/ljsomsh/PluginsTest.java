/*
 * Restarts the application over settings written to shared preferences. It checks that the
 * tracking, crash-report, support and small-game plugins start with the configured ids and react
 * to their events. The tracking libraries keep what they were given in fields and event lists,
 * which the tests clear and then read back. Each test ends by terminating the application.
 */
package com.ralnelia.lohsy.ljsomsh;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.appsflyer.AppsFlyerLib;
import com.helpshift.support.Support;
import com.ralnelia.lohsy.ljsomsh.gamecontrol.smallGame.SmallGameActivity;
import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.PTController;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import it.partytrack.sdk.Track;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The tracking, support and game-control plugins, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        // Terminating after each test drops the plugins, so the next restart builds them from its
        // own settings.
        app.onTerminate();
    }

    /** The app starts again over the settings a previous start synced and saved. */
    private void restartWith(String... keyValues) throws Exception {
        JSONObject values = new JSONObject();
        // Arguments come as key, value pairs, so an odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        // For example, restartWith("k", "v") stores code 0, version 1 and values holding k mapped
        // to v.
        String json = new JSONObject().put("code", 0).put("version", 1).put("values", values).toString();
        app.getSharedPreferences("mosdk", 0).edit().putString("mosdk.aas.json", json).commit();
        // The application is terminated before onCreate so that the plugins are rebuilt from the
        // new settings.
        app.onTerminate();
        app.onCreate();
    }

    private Activity trigger(String event) {
        // A fresh plain activity is both the event's arg.activity and the activity whose started
        // intents are checked.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        NamedValueStore nvs = new NamedValueStore(game, event);
        nvs.put("arg.activity", game);
        assertTrue(PTController.instance().trigger(nvs));
        return game;
    }

    @Test
    public void trackersStartWithTheSettingsIdsAndEachHearsACustomEvent() throws Exception {
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        // These recorders persist across tests, so they are cleared before the restart fills them.
        af.events.clear();
        Track.events.clear();
        restartWith("mosdk_appsflyer_appid", "com.game.af", "mosdk_appsflyer_appkey", "afDevKey",
                "mosdk_bugly_appid", "bugly900", "mosdk_partytrack_appid", "4711",
                "mosdk_partytrack_appkey", "ptKey");
        PTController pc = PTController.instance();
        assertEquals("afDevKey", af.devKey);
        assertEquals("com.game.af", af.appId);
        assertSame(app, af.application);
        assertEquals("bugly900", CrashReport.getAppID());
        assertNotNull(pc.getPlugin("com.ralnelia.lohsy.ljsomsh.bugly.Plugin"));
        // The partytrack app id is parsed to an int: "4711" becomes 4711.
        assertEquals(4711, Track.appId);
        assertEquals("ptKey", Track.appKey);

        // One custom event reaches both trackers unchanged.
        pc.customEventStatistics("login SDK");
        assertEquals(Arrays.asList("login SDK"), af.events);
        assertEquals(Arrays.asList("login SDK"), Track.events);
    }

    @Test
    public void trackerWithoutItsIdsIsNotStarted() throws Exception {
        // A non-numeric partytrack id keeps that plugin from starting, and with no appsflyer ids
        // that plugin is absent too.
        restartWith("mosdk_partytrack_appid", "not a number", "mosdk_partytrack_appkey", "ptKey");
        assertNull(PTController.instance().getPlugin("com.ralnelia.lohsy.ljsomsh.partytrack.Plugin"));
        assertNull(PTController.instance().getPlugin("com.ralnelia.lohsy.ljsomsh.appsflyer.Plugin"));
    }

    @Test
    public void supportEventOpensHelpshiftAndItsSessionEndReenablesTheFloatWindow() throws Exception {
        restartWith("mosdk_helpshift_apikey", "hsApiKey", "mosdk_helpshift_domain", "game.helpshift.com",
                "mosdk_helpshift_appid", "game_platform_20170101000000001-0123456789abcde");
        Activity game = trigger("event.platform.helpshift.start");
        Intent support = null;
        // Helpshift opens its screen from its own thread through the main looper.
        for (int i = 0; i < 100 && null == support; i++) {
            // The wait lasts up to about two seconds: 100 rounds of 20 ms, each idling the main
            // looper and checking for a started activity.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            support = shadowOf(game).getNextStartedActivity();
        }
        assertEquals("com.helpshift.support.activities.ParentActivity", support.getComponent().getClassName());

        // When the support session ends, the game activity goes back into the controller's float
        // window field.
        Support.getDelegate().sessionEnded();
        assertSame(game, ReflectionHelpers.getField(PTController.instance(), "floatWindowActivity"));
    }

    @Test
    public void smallGameEventOpensSmallGameActivityWhichSwallowsBack() {
        Activity game = trigger("event.platform.smallgame.start");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SmallGameActivity.class.getName(), intent.getComponent().getClassName());

        SmallGameActivity small = Robolectric.buildActivity(SmallGameActivity.class, intent).setup().get();
        // Both the down and the up of back are sent, and the small-game activity consumes them and
        // stays open.
        small.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        small.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(small.isFinishing());
    }
}
