package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.UserDetailInfo;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;

/** The system account's notices: listed on the messages tab, routed by type when tapped, applied to the user by EmotionApp. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemNoticeTest extends AppTestBase {

    @Test
    public void noticeRoutesToItsScreen() throws Exception {
        Device device = new Device().launch().tap("main_tab_message").tap("系统消息");
        assertEquals(SystemMessageActivity.class, device.current().getClass());
        assertTrue(device.screenText(), device.screenText().contains("欢迎来到倾诉"));

        device.tap("立即绑定");
        assertEquals(BindMobilePhoneActivity.class, device.current().getClass());
        device.back().tap("去倾诉");
        assertEquals(MainActivity.class, device.current().getClass());
        assertTrue(device.screenText(), device.screenText().contains("林老师"));

        device.tap("main_tab_message");
        assertFalse(device.screenText(), device.screenText().contains("  2\n"));
    }

    @Test
    public void aPullForOlderNoticesWhenThereAreNoneEndsItsRefresh() throws Exception {
        Device device = new Device().launch();
        for (int i = 0; i < 8; i++) {
            NIMClient.getService(MsgService.class).receive("1000000", "{\"type\":\"12\",\"id\":\"\",\"title\":\"通知" + i + "\"}");
        }
        device.tap("main_tab_message").tap("系统消息");
        for (int i = 0; i < 6; i++) {
            device.swipe(false);
        }
        assertFalse(((SmartRefreshLayout) device.current().findViewById(R.id.system_message_srl)).i());
    }

    @Test
    public void avatarAndCounsellorNoticesChangeTheUser() throws Exception {
        new Device().launch();
        MsgService im = NIMClient.getService(MsgService.class);
        im.receive("1000000", "{\"type\":\"11\",\"id\":\"2@@http://img.example/a.jpg@@9\",\"title\":\"头像审核\"}");
        im.receive("1000000", "{\"type\":\"6\",\"id\":\"1\",\"title\":\"申请通过\"}");
        im.receive("20001", "{\"type\":\"11\",\"id\":\"1@@http://img.example/b.jpg@@3\"}");
        shadowOf(Looper.getMainLooper()).idle();

        UserDetailInfo user = EmotionApp.getInstance().getUserDetailInfo();
        assertEquals("2", user.getHeadStatus());
        assertEquals("http://img.example/a.jpg", user.getHeadPicUrl());
        assertEquals("9", user.getHeadPicID());
        assertEquals("3", user.getType());
    }
}
