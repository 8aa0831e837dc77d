/*
 * Checks the SDK's lifecycle over the application. With saved settings in place, a restart loads
 * nine plugins and two auth providers. Terminating empties both, leaves no handler for the login,
 * support or small-game events, and makes PTController.instance() return a new controller.
 */
package com.pelvozo.zsenbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.app.Application;

import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.PTController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application starts the SDK's plugins, and its end destroys each of them. */
@RunWith(RobolectricTestRunner.class)
public class PoxniyaApplicationTest {
    @Test
    public void startLoadsEveryPluginAndTerminateDestroysThem() {
        Application app = RuntimeEnvironment.getApplication();
        // the settings a previous start saved give the tracking and support plugins their ids
        String values = "{\"mosdk_appsflyer_appid\":\"af\",\"mosdk_appsflyer_appkey\":\"k\","
                + "\"mosdk_bugly_appid\":\"b\",\"mosdk_partytrack_appid\":\"1\",\"mosdk_partytrack_appkey\":\"k\","
                + "\"mosdk_helpshift_apikey\":\"key\",\"mosdk_helpshift_domain\":\"game.helpshift.com\","
                + "\"mosdk_helpshift_appid\":\"game_platform_20170101000000001-0123456789abcde\"}";
        // The settings go in the envelope the start reads, with code 0, version 1 and the values,
        // and commit writes them synchronously before onCreate.
        app.getSharedPreferences("mosdk", 0).edit()
                .putString("mosdk.aas.json", "{\"code\":0,\"version\":1,\"values\":" + values + "}").commit();
        app.onTerminate();
        app.onCreate();
        PTController pc = PTController.instance();
        // These counts rely on the settings above, since without their ids the tracking plugins
        // are not started.
        assertEquals(9, pc.getPluginsCount());
        assertEquals(2, pc.getAuthsCount());

        app.onTerminate();

        assertEquals(0, pc.getPluginsCount());
        assertEquals(0, pc.getAuthsCount());
        for (String event : new String[] {"event.platform.login", "event.platform.helpshift.start", "event.platform.smallgame.start"}) {
            // trigger returns false when no handler takes the event.
            assertFalse(event, pc.trigger(new NamedValueStore(this, event)));
        }
        assertNotSame(pc, PTController.instance());
    }
}
