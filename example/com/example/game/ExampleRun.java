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
import org.robolectric.RuntimeEnvironment;

import platformserver.PlatformServer;

/**
 * Runs the game under Robolectric against the platform server stand-in: the application starts,
 * the main activity is created, the game opens the login (a guest logs in on its form) and asks
 * for the products through the SDK's events. What the SDK reports to the game is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer();
        server.start();
        System.setProperty("mosdk.server", server.url());
        try {
            MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(game, 1);

            NamedValueStore login = new NamedValueStore(game, "event.platform.login");
            login.put("arg.activity", game);
            PTController.instance().trigger(login);
            shadowOf(Looper.getMainLooper()).idle();
            PTActivity sdk = Robolectric.buildActivity(PTActivity.class,
                    shadowOf(game).getNextStartedActivity()).setup().get();
            System.out.println("sdk: shows " + sdk.getForm().getClass().getSimpleName());
            sdk.getForm().findViewById(R.id.mosdk_id_guest).performClick();
            waitFor(game, 2);

            NamedValueStore products = new NamedValueStore(game, "event.platform.products");
            products.put("arg.activity", game);
            PTController.instance().trigger(products);
            waitFor(game, 3);
        } finally {
            RuntimeEnvironment.getApplication().onTerminate();
            server.stop();
        }
    }

    private static void waitFor(MainActivity game, int reports) throws InterruptedException {
        for (int i = 0; i < 200 && game.reports.size() < reports; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
