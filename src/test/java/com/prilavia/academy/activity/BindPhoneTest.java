/*
 * Binds, changes and unbinds a phone number through the SMS code screens, checking both the
 * server's user record and the masked number shown in settings. Code 2468 is accepted throughout.
 * The first test binds from the My tab's first-visit dialog; the second shows the refusals; the
 * third starts with a bound user and changes then unbinds the number.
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

/** Binding a phone with an SMS code: from the My tab's first-visit dialog, and changed and unbound in settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BindPhoneTest extends AppTestBase {

    /**
     * Fills the bind dialog in the order it needs: the number, the send-code button, the code,
     * then confirm. It returns the same device so calls can be chained.
     */
    private Device bindInDialog(Device device, String mobile, String code) throws Exception {
        return device.type("layout_bindphone_phone_et", mobile).tap("layout_bindphone_sendcode_btn")
                .type("layout_bindphone_code_et", code).tap("layout_bindphone_btn");
    }

    /**
     * The server is expected to hold a single logged-in user, and this returns that one.
     */
    private JSONObject user() {
        return server.users().values().iterator().next();
    }

    @Test
    public void theMyTabDialogBindsThePhoneThatSettingsThenShows() throws Exception {
        Device device = new Device().launch().tap("main_tab_my").tap("layout_bindphone_btn");
        bindInDialog(device, "13800000000", "2468");

        assertEquals("1", user().getString("mobileAuthStatus"));
        assertEquals("13800000000", user().getString("mobile"));
        device.tap("设置");
        // The settings screen masks the number to its first three and last four digits, so
        // 13800000000 shows as 138****0000.
        assertTrue(device.screenText(), device.screenText().contains("138****0000"));
    }

    @Test
    public void aWrongCodeOrAnotherAccountsNumberIsRefused() throws Exception {
        Device device = new Device().launch().tap("main_tab_my").back().tap("设置").tap("ll_setting_bindPhone");
        bindInDialog(device, "13800000000", "1111");
        assertTrue(device.screenText(), device.screenText().contains("验证码错误"));

        // 13900000001 already belongs to another account, so the correct code is refused as well.
        bindInDialog(device, "13900000001", "2468");
        assertTrue(device.screenText(), device.screenText().contains("该手机号已绑定其他账号"));
        // After both refusals the user is still unbound, on the server and on screen.
        assertEquals("0", user().getString("mobileAuthStatus"));
        assertTrue(device.screenText(), device.screenText().contains("未绑定"));
    }

    @Test
    public void settingsChangeThenUnbindTheNumber() throws Exception {
        // fluentPut returns the same JSONObject, so both fields land on the template user before
        // the launch.
        server.store().getJSONObject("newUser").fluentPut("mobileAuthStatus", "1").put("mobile", "13800000000");
        Device device = new Device().launch().tap("main_tab_my").tap("好的").tap("设置").tap("ll_setting_bindPhone")
                .tap("更换手机号").type("et_input_num", "13700000000").tap("tv_send_code")
                .type("et_input_code", "2468").tap("tv_bind_confirm");

        assertEquals(BindSuccessActivity.class, device.current().getClass());
        assertTrue(device.screenText(), device.screenText().contains("137****0000"));
        assertEquals("13700000000", user().getString("mobile"));

        device.tap("解除绑定").tap("确认");
        assertEquals(MySettingActivity.class, device.current().getClass());
        assertTrue(device.screenText(), device.screenText().contains("未绑定"));
        assertEquals("0", user().getString("mobileAuthStatus"));
    }
}
