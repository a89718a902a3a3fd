package standin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import standin.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the backend stand-in comes up, Robolectric creates EmotionApp from the
 * manifest, SplashActivity is launched by its launcher intent (or, with -Dlink=uri, by that VIEW
 * intent), and each activity started after it is followed. Each screen reached is printed (activity,
 * visible texts, an open dialog's texts), and a PNG of the last one is saved as
 * target/last-screen.png. -Dtaps=a,b,... acts in order: a view found by id name or by its text is
 * tapped, name=text types text into the field found by id name or hint, enter presses the
 * keyboard's action key (search, send…) in that field, up and down swipe the screen (a list at
 * its end is pulled to load more, at its top to refresh), and back presses back; the screen each
 * reaches is printed. -Dposts=true then prints the analytics SDK's posts that the stand-in kept,
 * oldest first, and the recordings uploaded. -Dwifi=true puts the device on Wi-Fi.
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
        String link = System.getProperty("link", "");
        if (Boolean.getBoolean("wifi")) {
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        Device device = link.isEmpty() ? new Device().launch() : new Device().launch(link);
        for (String step : System.getProperty("taps", "").split(",")) {
            step = step.trim();
            if (step.equals("back")) {
                device.back();
            } else if (step.equals("enter")) {
                device.enter();
            } else if (step.equals("up") || step.equals("down")) {
                device.swipe(step.equals("up"));
            } else if (step.contains("=")) {
                device.type(step.substring(0, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            } else if (!step.isEmpty()) {
                device.tap(step);
            }
        }
        device.saveScreen(new File(System.getProperty("basedir", "."), "target/last-screen.png"));
        if (Boolean.getBoolean("posts")) {
            System.out.println("== the analytics SDK's posts kept by the stand-in");
            for (String post : BackendServer.shared().collected()) {
                System.out.println("  " + post);
            }
            for (Object upload : BackendServer.shared().store().getJSONObject("analytics").getJSONArray("uploads")) {
                System.out.println("  [upload] " + ((JSONObject) upload).getString("file_name"));
            }
        }
    }
}
