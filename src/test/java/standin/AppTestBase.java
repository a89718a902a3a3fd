package standin;

import org.junit.Before;
import org.junit.BeforeClass;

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
        server = BackendServer.shared().reset();
    }
}
