/*
 * Runs a counsellor's setup screens from the settings hub against the backend. openSettings sets
 * the counsellor system property and a bound phone before the launch, opens the hub and keeps the
 * server's user record. clearSetting removes the property afterwards. The tests cover
 * certificates, real-name verification, goods going online and into the public goods list, the
 * profile text with its unsaved-change prompt, and the greeting switch.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.AppTestBase;
import standin.Device;
import standin.backend.BackendServer;

/** A counsellor sets up: certificates, real-name check, profile, goods and the greeting, from the settings hub. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CounsellorSetupTest extends AppTestBase {

    /**
     * Both fields are created in openSettings before each test. user is the live server object, so
     * later assertions see the server's changes.
     */
    private Device device;
    private JSONObject user;

    @Before
    public void openSettings() throws Exception {
        // System properties are shared by the whole JVM. Setting this before the launch lets the
        // backend read it for this test, and the matching @After clears it.
        System.setProperty(BackendServer.COUNSELLOR_PROPERTY, "true");
        server.store().getJSONObject("newUser").put("mobileAuthStatus", "1");
        device = new Device().launch();
        device.tap("main_tab_my").tap("好的").tap("rl_my_listener_setting");
        // Read after the launch, once the server holds exactly one user.
        user = server.users().values().iterator().next();
    }

    @After
    public void clearSetting() {
        // Without this, later test classes in the same JVM would also run as counsellors.
        System.clearProperty(BackendServer.COUNSELLOR_PROPERTY);
    }

    @Test
    public void certificateShowsUnderReviewUntilDeletedAndRealNameIsNotPassed() throws Exception {
        device.tap("ll_qualification_certification");
        // A real 40x30 PNG is written to the activity's cache directory, so that the Uri passed
        // below points at a file that exists.
        File picture = new File(device.current().getCacheDir(), "certificate.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album hands back the picture picked.
        ((QualificationCertificationActivity) device.current()).onActivityResult(100, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // Submitting stores one qualification on the server, which then shows as under review.
        device.tap("qualification_certification_submit_btn");
        assertEquals(1, server.store().getJSONArray("qualifications").size());
        assertTrue(device.screenText().contains("审核中\n  审核中"));
        device.back();
        // Back on the hub, the certificate row counts the one pending certificate.
        assertTrue(device.screenText().contains("资质认证\n  1"));

        device.tap("ll_qualification_certification").tap("item_qualification_examine_unaudited_delete_btn");
        assertEquals(0, server.store().getJSONArray("qualifications").size());
        assertFalse(device.screenText().contains("审核中"));

        device.back().tap("ll_realname_authentication").tap("realname_verified_bind_btn");
        assertTrue(device.screenText().contains("实名认证后可享受以下权益"));
        assertEquals("0", user.getString("realnameAuthStatus"));
    }

    @Test
    public void goodsAddedGoOnlineIntoTheTalkersChatGoods() throws Exception {
        // The counsellor's yw goods list is emptied first, so the added goods are the only ones in
        // it.
        server.store().getJSONObject("goods").getJSONObject(user.getString("userID")).getJSONArray("yw").clear();
        device.tap("ll_goods_setting").tap("tv_add_yw");
        device.type("et_edit_name", "文字语音倾诉服务").tap("ll_service_time").tap("tv_confirm");
        device.type("et_edit_price", "2").tap("提交").tap("确认添加");
        // The new goods show their name, duration, price and review state.
        assertTrue(device.screenText().contains("文字语音倾诉服务\n  15分钟语音文字\n  30百合币\n  审核中"));

        device.back().tap("ll_goods_setting").tap("管理").tap("rl_selectable").tap("tv_online");
        assertTrue(device.screenText().contains("已上线"));
        // The goods list is fetched over real HTTP, as another user's chat would load it, to check
        // that the online goods are published.
        try (InputStream in = new URL(server.address() + "/member/goods/goodslist?puserID=" + user.getString("userID")).openStream()) {
            // The \A delimiter makes the first token the whole response body.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("文字语音倾诉服务"));
        }
    }

    @Test
    public void profileEditedShowsOnTheOwnPagePreviewed() throws Exception {
        device.tap("ll_personal_profile").tap("ll_personal_introduce");
        device.type("et_personal_introduce", "倾听你的每一个故事").tap("保存").tap("预览");
        assertEquals(TalkDetailActivity.class, device.current().getClass());
        assertTrue(device.screenText().contains("个人介绍\n  倾听你的每一个故事"));
    }

    @Test
    public void theBackKeyOnAnEditedProfileTextAsksBeforeLeaving() throws Exception {
        device.tap("ll_personal_profile").tap("ll_personal_introduce").type("et_personal_introduce", "倾听你的每一个故事");
        Activity edit = device.current();
        // Both down and up are sent, matching a full key press.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The activity is not finishing because the unsaved-content prompt intercepted the back
        // key.
        assertFalse(edit.isFinishing());
        assertTrue(device.screenText(), device.screenText().contains("内容尚未保存，确定放弃？"));
    }

    @Test
    public void greetingIsKeptSwitchedOn() throws Exception {
        device.tap("ll_sayhello_setting").tap("toggleButton_sayhello");
        device.type("et_edit", "你好，我是你的倾听者").tap("保存");
        assertEquals(ServantSettingActivity.class, device.current().getClass());
        assertEquals("你好，我是你的倾听者", user.getString("sayHi"));
        // Switching the toggle stores sayHiOpen as 1, alongside the saved greeting text.
        assertEquals("1", user.getString("sayHiOpen"));

        device.tap("ll_sayhello_setting");
        assertTrue(device.screenText().contains("你好，我是你的倾听者"));
    }
}
