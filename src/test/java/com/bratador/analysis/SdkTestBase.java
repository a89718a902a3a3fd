/*
 * Resets the SDK's static state around every test so each one begins like a fresh process of the
 * app. It also simulates a restart within a single test and reads back what the SDK posted.
 * endProcess runs both before and after each test. restartProcess strips the SDK's lifecycle
 * callbacks, resets the statics and runs init again on the same application. posts and field read
 * the form-encoded bodies the server collected, by matching one field against a value.
 */
package com.bratador.analysis;

import android.app.Application;

import com.bratador.analysis.abtest.ABTestConfig;
import com.bratador.analysis.abtest.ABTestGroup;
import com.bratador.analysis.abtest.AbTestVersion;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.AppTestBase;

/**
 * Base of the SDK's tests. The app is created when the test launches it, after the stand-in's
 * store is set, so the SDK's start sees it; the SDK keeps its state in statics, which outlive a
 * test's app under Robolectric, so each test starts it as a new process of the app does and leaves
 * it to start afresh with the next test's app.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class SdkTestBase extends AppTestBase {

    @Before
    public void newProcess() {
        // Also runs before each test, so a test starts from the reset values even if a statics
        // change happened after the previous test's cleanup.
        endProcess();
    }

    @After
    public void endProcess() {
        // Each flag and counter goes back to its starting value. The three AB-test holders are
        // replaced with new objects, so nothing carries over from an earlier test's configuration.
        SjkAgent.initialized = false;
        SjkConstants.isToBMode = false;
        SjkConstants.isInitialized = false;
        SjkConstants.isPaused = false;
        SjkConstants.sessionCount = 0;
        // Upload version restarts at 1, not 0.
        SjkConstants.uploadVersion = 1;
        SjkConstants.abTestConfig = new ABTestConfig();
        SjkConstants.abTestGroup = new ABTestGroup();
        SjkConstants.abTestVersion = new AbTestVersion();
    }

    /**
     * A later start of the app: the process ends (the SDK's statics go, and its callbacks on the
     * app) and the SDK starts again, with what it kept in its preferences and files.
     */
    void restartProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application's private callback list is read through reflection so the SDK's
        // registrations can be removed without touching any others.
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(app)).removeIf(callback -> callback.getClass().getName().startsWith(SjkAgent.class.getName()));
        // The reset comes before init, so init sees the flags of a fresh process rather than the
        // ones from the previous run.
        endProcess();
        SjkAgent.init(app);
    }

    /** The posts the stand-in kept whose field has the value, oldest first, waiting a while for one. */
    List<String> posts(String name, String value) throws InterruptedException {
        List<String> found = new ArrayList<>();
        // Polls up to 50 times: the first pass has no delay and the other 49 wait 100 ms each, so
        // about 4.9 s in all. The loop stops on the first pass that finds any match, so nothing is
        // added twice. An empty result always costs the full wait.
        for (int wait = 0; found.isEmpty() && wait < 50; wait++) {
            Thread.sleep(wait == 0 ? 0 : 100);
            // The collected list is filled by the server on another thread, so it is iterated
            // while holding its own lock.
            synchronized (server.collected()) {
                for (String post : server.collected()) {
                    if (value.equals(field(post, name))) {
                        found.add(post);
                    }
                }
            }
        }
        return found;
    }

    /** A field of a post, decoded; null when the post has none. */
    static String field(String post, String name) {
        for (String pair : post.split("&")) {
            // Matching on name plus "=" keeps a field such as tag_idx from matching a lookup of
            // tag_id. Only the first matching pair is returned.
            if (pair.startsWith(name + "=")) {
                // The value is URL-decoded as UTF-8. For example, "tag_id=a%20b" gives "a b".
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
