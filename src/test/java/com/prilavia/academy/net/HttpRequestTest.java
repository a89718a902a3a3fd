/*
 * Calls HttpRequest.create(...).execute directly with a recording ResultCallback and checks the
 * order of the hooks and the thread each one ran on. A login runs onStart, doInBackground on a
 * worker, onSuccess with the parsed user, then onStop, all but doInBackground on the main thread.
 * An unknown path gives onFailure, and an unreachable server gives onNetFailed.
 */
package com.prilavia.academy.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilavia.academy.bean.UserDetailInfo;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppTestBase;

/** The HTTP layer: hooks in order on their threads, the parsed bean, and the two failure paths. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest extends AppTestBase {

    /**
     * Holds hook names tagged with their thread, in the order the hooks ran; the list is cleared
     * between the two requests of the second test.
     */
    private final List<String> events = new ArrayList<>();

    /** Records each hook with the thread it ran on ("main" or "worker"). */
    private class Recorder extends ResultCallback<UserDetailInfo> {
        @Override
        public void onStart() {
            record("onStart");
        }

        @Override
        public UserDetailInfo doInBackground(String json) {
            record("doInBackground");
            return JsonResultUtils.parseResult(json, UserDetailInfo.class);
        }

        @Override
        public void onSuccess(UserDetailInfo user) {
            record("onSuccess " + user.getUserID());
        }

        @Override
        public void onFailure() {
            record("onFailure");
        }

        @Override
        public void onNetFailed() {
            record("onNetFailed");
        }

        @Override
        public void onStop() {
            record("onStop");
        }

        private void record(String hook) {
            // The thread is told apart by comparing its Looper with the main one. A worker thread
            // without a Looper gives null and so counts as "worker".
            events.add(hook + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker"));
        }
    }

    /**
     * Waits up to 500 × 20 ms, about 10 s of real time, for count events, idling the main looper
     * each round so that hooks posted to it run. On timeout it returns quietly, and the list
     * assertion then fails.
     */
    private void runUntil(int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginRunsTheHooksInOrderWithTheDeviceHeaderAndParsedUser() throws Exception {
        HttpRequest.create("http://api.example/outer/user/login").execute(new Recorder());
        runUntil(4);

        // The user is looked up by the deviceID header the app sends, so the id is the one the
        // server gave the logged-in device.
        String userId = server.users().get(AccountManager.getInstance().headers().snapshot().get("deviceID"))
                .getString("userID");
        assertEquals(List.of("onStart main", "doInBackground worker", "onSuccess " + userId + " main", "onStop main"),
                events);
    }

    @Test
    public void serverErrorGivesOnFailureAndNetworkErrorGivesOnPrepare() throws Exception {
        HttpRequest.create("http://api.example/no/such/path").execute(new Recorder());
        runUntil(3);
        assertEquals(List.of("onStart main", "onFailure main", "onStop main"), events);

        events.clear();
        // Nothing listens on port 1 of this machine.
        System.setProperty("academy.server", "http://127.0.0.1:1");
        HttpRequest.create("http://api.example/outer/user/login").execute(new Recorder());
        runUntil(3);
        assertEquals(List.of("onStart main", "onNetFailed main", "onStop main"), events);
    }
}
