package platformserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** A test's server stand-in that the SDK's requests go to, and waiting for the SDK's work on the main looper. */
public final class TestRun {
    public static PlatformServer serve() throws IOException {
        PlatformServer server = new PlatformServer();
        server.start();
        System.setProperty("mosdk.server", server.url());
        return server;
    }

    /** The app's own end, then the server's. */
    public static void end(PlatformServer server) {
        RuntimeEnvironment.getApplication().onTerminate();
        server.stop();
        System.clearProperty("mosdk.server");
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
