/*
 * Edits the nickname from the My tab. A blank entry is refused with a toast and leaves the editor
 * open. The random suggestion is then cycled until it shows 晚风, and the saved name is checked on
 * the main screen and in the backend user.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;

/** A nickname picked from the stand-in's suggestions is saved and shown on the My tab; a blank one is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NicknameTest extends AppTestBase {

    @Test
    public void aSuggestedNicknameIsSavedAndABlankOneRefused() throws Exception {
        // fluentPut returns the object, so the auth status and the mobile are put onto newUser in
        // one chain before launch.
        server.store().getJSONObject("newUser").fluentPut("mobileAuthStatus", "1").put("mobile", "13800000000");
        // Two spaces count as blank, so the name is refused even though the field is not empty.
        Device device = new Device().launch().tap("main_tab_my").tap("好的").tap("iv_my_edit_name")
                .type("et_edit_nickname", "  ").tap("保存");
        assertEquals("昵称不能为空", device.lastToast());
        assertEquals(MyEditNickNameActivity.class, device.current().getClass());

        // The seed's fourth suggestion is the name of another account: it is not offered.
        device.tap("ll_nickname_random").tap("ll_nickname_random").tap("ll_nickname_random").tap("ll_nickname_random");
        // After four taps, the suggestion on screen is 晚风.
        assertTrue(device.screenText(), device.screenText().contains("晚风"));
        device.tap("保存");

        assertEquals(MainActivity.class, device.current().getClass());
        assertTrue(device.screenText(), device.screenText().contains("晚风"));
        JSONObject user = server.users().values().iterator().next();
        // The saved name is checked in the backend user as well as on screen.
        assertEquals("晚风", user.getString("nickName"));
    }
}
