/*
 * Gives every test the shared BackendServer, reset to its seed, in the server field, and clears
 * FileProvider's static path cache before the test's app runs.
 */
package standin;

import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.BeforeClass;

import java.lang.reflect.Field;
import java.util.Map;

import standin.backend.BackendServer;

/**
 * Base of the tests that run the app against the backend stand-in: the server is up before the
 * app is created, so that its start already reaches it, and each test starts from the seeded store.
 */
public abstract class AppTestBase {

    protected BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.shared();
    }

    @Before
    public void resetBackend() throws Exception {
        // reset() returns the shared server with its store back to the seed; tests read and change
        // that store through this field.
        server = BackendServer.shared().reset();
        // FileProvider keeps the app's directories in a static cache, which would outlive this
        // test's app (each test has directories of its own).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection is needed; if FileProvider has no such
        // field, getDeclaredField throws and every test fails in setup.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
