/*
 * Checks the My tab's order badge and the app's cached user details. The first test feeds wait-pay
 * counts through EventObservable and reads the badge after each one. The second test clears the
 * cached detail in EmotionApp, reloads it by ID, and idles the main looper before comparing the
 * fields. The My tab is opened before each test, so the badge view exists.
 */
package com.prilavia.academy.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.UserDetailInfo;
import com.prilavia.academy.model.EventObservable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;

/** The "my" tab: the wait-pay count reaches its badge, and the user's details come back from the cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTabTest extends AppTestBase {

    private Device device;

    @Before
    public void start() throws Exception {
        device = new Device().launch();
        device.tap("main_tab_my");
    }

    @Test
    public void waitPayCountReachesTheOrderBadge() {
        TextView badge = device.current().findViewById(R.id.main_my_ordercount_tv);
        // The badge is read at once after the call, with no looper idle, so the count must reach
        // it directly.
        EventObservable.getInstance().setWaitPayCount(3);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        EventObservable.getInstance().setWaitPayCount(120);
        // A count above 99, here 120, is shown as "99+".
        assertEquals("99+", badge.getText().toString());

        EventObservable.getInstance().clearWaitPayCount();
        // Clearing the count hides the badge rather than showing zero.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void cachedUserDetailIsReloadedById() {
        EmotionApp app = EmotionApp.getInstance();
        UserDetailInfo loggedIn = app.getUserDetailInfo();
        // Keeps the logged-in detail, then clears the cache so that only loadUserInfo can fill it
        // again.
        app.setUserDetailInfo(null);

        app.loadUserInfo(loggedIn.getUserID());
        // Runs the work that loadUserInfo posted to the main thread, so the reloaded detail is in
        // place before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(loggedIn.getUserID(), app.getUserDetailInfo().getUserID());
        assertEquals(loggedIn.getNickName(), app.getUserDetailInfo().getNickName());
        assertEquals(loggedIn.getType(), app.getUserDetailInfo().getType());
    }
}
