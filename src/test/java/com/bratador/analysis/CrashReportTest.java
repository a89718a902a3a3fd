package com.bratador.analysis;

import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import standin.Device;

/** An uncaught exception: the SDK's CrashHandler posts its stack, then ends the process. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends SdkTestBase {

    @Test
    public void anUncaughtExceptionsStackIsPostedAndTheProcessEnds() throws Exception {
        new Device().launch();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("lesson 8 of 7");
        });
        worker.start();
        worker.join();

        String stack = field(posts("type", "error").get(0), "error_info");
        assertTrue(stack, stack.startsWith("java.lang.IllegalStateException: lesson 8 of 7\n\tat " + getClass().getName()));
        // Robolectric's Process records the kill instead of ending the test's JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
