/*
 * Walks the account-migration flow from settings against the backend. An unbound number is
 * refused, then a wrong code, and then the correct code moves the bound account onto the device.
 * The test then checks that the app's current user, the server's session user and the My tab all
 * reflect the migrated account.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.prilavia.academy.EmotionApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;

/** Moving an account onto this device by its bound phone, then starting again as that account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountMigrateTest extends AppTestBase {

    @Test
    public void theAccountOfTheBoundPhoneMovesHereAfterAWrongCode() throws Exception {
        Device device = new Device().launch().tap("main_tab_my").back().tap("设置").tap("账号迁移")
                .type("migrate_input_phone_et", "13500000000").tap("migrate_send_code_btn");
        // 13500000000 is bound to no account, so sending a code is refused before any code is
        // asked for.
        assertEquals("该手机号未绑定账号", device.lastToast());

        device.type("migrate_input_phone_et", "13900000001").tap("migrate_send_code_btn")
                .type("migrate_input_code_et", "1357").tap("migrate_submit_btn");
        // 13900000001 is bound, but 1357 is rejected. 2468 is the code the flow then accepts.
        assertEquals("验证码错误", device.lastToast());

        device.type("migrate_input_code_et", "2468").tap("migrate_submit_btn").tap("好的");
        assertEquals(MainActivity.class, device.current().getClass());
        assertEquals("9001", EmotionApp.getInstance().getUserDetailInfo().getUserID());
        // assertSame rather than assertEquals: the server's single session user must be the very
        // object stored for the migrated account, not a copy of it.
        assertSame(server.store().getJSONArray("accounts").get(0), server.users().values().iterator().next());
        device.tap("main_tab_my");
        // The My tab shows the migrated account's text, which checks that the restart as that
        // account reached the UI.
        assertEquals(true, device.screenText().contains("老用户"));
    }
}
