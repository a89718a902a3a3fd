package standin;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.backend.BackendServer;

/**
 * The start command (README): the backend stand-in comes up, Robolectric creates EmotionApp from the
 * manifest, SplashActivity is launched by its launcher intent, and each activity started after it is
 * followed. Each screen reached is printed (activity, visible texts, an open dialog's texts), and a
 * PNG of the last one is saved as target/last-screen.png. -Dtaps=a,b,... taps views in order, each
 * found by id name or by its text, printing the screen each tap reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Before the app is created, so that its start already reaches the stand-in. */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.shared();
        System.setProperty("device.print", "true");
    }

    @Test
    public void start() throws Exception {
        Device device = new Device().launch();
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                device.tap(tap.trim());
            }
        }
        device.saveScreen(new File(System.getProperty("basedir", "."), "target/last-screen.png"));
    }
}
