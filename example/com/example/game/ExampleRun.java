package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;
import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import platformserver.PlatformServer;
import platformserver.TestRun;

/**
 * Runs the game under Robolectric against the platform server stand-in, on a device with the Play
 * Store stand-in (GameApplication): the application starts,
 * the main activity is created, the game opens the login (a guest logs in on its form) and asks
 * for the products through the SDK's events. What the SDK reports to the game is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        PlatformServer server = TestRun.serve();
        try {
            MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestRun.await(() -> game.reports.size() >= 1);

            NamedValueStore login = new NamedValueStore(game, "event.platform.login");
            login.put("arg.activity", game);
            PTController.instance().trigger(login);
            shadowOf(Looper.getMainLooper()).idle();
            PTActivity sdk = Robolectric.buildActivity(PTActivity.class,
                    shadowOf(game).getNextStartedActivity()).setup().get();
            System.out.println("sdk: shows " + sdk.getForm().getClass().getSimpleName());
            sdk.getForm().findViewById(R.id.mosdk_id_guest).performClick();
            TestRun.await(() -> game.reports.size() >= 2);

            NamedValueStore products = new NamedValueStore(game, "event.platform.products");
            products.put("arg.activity", game);
            PTController.instance().trigger(products);
            TestRun.await(() -> game.reports.size() >= 3);
        } finally {
            TestRun.end(server);
        }
    }
}
