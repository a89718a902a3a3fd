/*
 * Launches the app from Splash and checks what login leaves behind: the main screen and its lists,
 * and one backend user keyed by the device ID. Further tests seed the store before launch with a
 * frozen account state or an upgrade offer, and check the dialog each one produces. The upgrade
 * test also checks the download service started from that dialog.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.service.UpdateIntentService;
import com.prilavia.academy.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;

/** The start: Splash logs the device in and hands on to the main screen and its tabs (drawn for real, so lists lay out). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void startShowsCounsellorsAndLessonsAndKeepsTheDeviceLogin() throws Exception {
        Device device = new Device().launch();

        assertEquals(MainActivity.class, device.current().getClass());
        // The counsellor name appearing shows the main list has laid out with the seeded data.
        assertTrue(device.screenText(), device.screenText().contains("林老师"));
        device.tap("main_tab_cours");
        assertTrue(device.screenText(), device.screenText().contains("走出失恋的七堂课"));

        // A single launch must create exactly one user and log it in once.
        assertEquals(1, server.users().size());
        JSONObject user = server.users().values().iterator().next();
        assertEquals(1, user.getIntValue("loginCount"));
        // The server keys users by the device ID the app reports, and the app keeps the returned
        // userID.
        assertEquals(AppUtils.getLocalDeviceId(app()), server.users().keySet().iterator().next());
        assertEquals(user.getString("userID"), app().getUserDetailInfo().getUserID());
    }

    @Test
    public void frozenAccountEndsInTheFreezeDialog() throws Exception {
        server.store().put("accountState", 1011);
        Device device = new Device().launch();

        assertEquals(MainActivity.class, device.current().getClass());
        assertTrue(device.screenText(), device.screenText().contains("您的账号被冻结"));
    }

    @Test
    public void upgradeOfferListsItsChangesAndStartsTheDownload() throws Exception {
        // The upgrade object carries a version, a list of change lines and a download URL. The
        // dialog must show the first two, and the URL goes to the service.
        server.store().put("upgrade", JSONObject.parseObject(
                "{\"version\":\"2.0.0\",\"content\":[\"新增课程分类\"],\"url\":\"http://app.example/academy.apk\"}"));
        Device device = new Device().launch();

        assertTrue(device.screenText(), device.screenText().contains("2.0.0"));
        assertTrue(device.screenText(), device.screenText().contains("新增课程分类"));
        device.tap("立即更新");
        // Reads the next service the current activity started, which must be the update service
        // with the download URL as an extra.
        Intent download = shadowOf(device.current()).getNextStartedService();
        assertEquals(UpdateIntentService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://app.example/academy.apk", download.getStringExtra("download_url"));
    }

    private static EmotionApp app() {
        return EmotionApp.getInstance();
    }
}
