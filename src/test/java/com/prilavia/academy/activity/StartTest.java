package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Device;
import standin.backend.BackendServer;

/** The start: Splash logs the device in and hands on to the main screen and its tabs (drawn for real, so lists lay out). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startShowsCounsellorsAndLessonsAndKeepsTheDeviceLogin() throws Exception {
        Device device = new Device().launch();

        assertEquals(MainActivity.class, device.current().getClass());
        assertTrue(device.screenText(), device.screenText().contains("林老师"));
        device.tap("main_tab_cours");
        assertTrue(device.screenText(), device.screenText().contains("走出失恋的七堂课"));

        assertEquals(1, server.users().size());
        JSONObject user = server.users().values().iterator().next();
        assertEquals(1, user.getIntValue("loginCount"));
        assertEquals(com.prilavia.academy.util.AppUtils.getLocalDeviceId(app()), server.users().keySet().iterator().next());
        assertEquals(user.getString("userID"), app().getUserDetailInfo().getUserID());
    }

    @Test
    public void frozenAccountEndsInTheFreezeDialog() throws Exception {
        server.store().put("accountState", 1011);
        Device device = new Device().launch();

        assertEquals(MainActivity.class, device.current().getClass());
        assertTrue(device.screenText(), device.screenText().contains("您的账号被冻结"));
    }

    private static com.prilavia.academy.EmotionApp app() {
        return com.prilavia.academy.EmotionApp.getInstance();
    }
}
