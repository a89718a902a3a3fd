/*
 * Launches the app, opens the message tab and checks that the app's own login also logged in to
 * NetEase IM. The cached LoginInfo must hold the user id and the server's token, and AuthService
 * must report the same account. Logging out of IM must then make the connection-failure banner on
 * that tab visible.
 */
package com.prilavia.academy.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.R;
import com.prilavia.academy.config.login.LoginCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppTestBase;
import standin.Device;

/** After the app's login the user is logged in to IM with its id and token, cached for the next start. */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest extends AppTestBase {

    @Test
    public void appLoginLogsInToImAndTheBannerFollowsTheConnection() throws Exception {
        Device device = new Device().launch().tap("main_tab_message");
        View banner = device.current().findViewById(R.id.im_connect_fail_view);
        assertEquals(View.GONE, banner.getVisibility());

        EmotionApp app = EmotionApp.getInstance();
        LoginInfo cached = LoginCache.getLoginInfo(app);
        assertEquals(app.getUserDetailInfo().getUserID(), cached.getAccount());
        assertEquals(server.users().values().iterator().next().getString("token"), cached.getToken());
        assertEquals(cached.getAccount(), NIMClient.getService(AuthService.class).getAccount());

        NIMClient.getService(AuthService.class).logout();
        // Idling the main looper lets the logout reach the banner before its visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
