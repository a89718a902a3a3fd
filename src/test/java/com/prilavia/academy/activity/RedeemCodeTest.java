/*
 * Redeems codes on the exchange page reached from the My tab, with a phone-bound user or an
 * unbound one. Each case is checked by toast and by the backend user fields. The ungated case also
 * checks the server's request log, to prove which codes actually reached the convertCode route.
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
import standin.backend.BackendServer;

/** Redeem codes: a VIP code and a course code each work once; empty, unknown and ungated codes do not. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedeemCodeTest extends AppTestBase {

    /**
     * With bound, the user gets an auth status and a mobile before launch. back then closes what
     * opening the My tab puts in front.
     */
    private Device myTab(boolean bound) throws Exception {
        if (bound) {
            server.store().getJSONObject("newUser").fluentPut("mobileAuthStatus", "1").put("mobile", "13800000000");
        }
        return new Device().launch().tap("main_tab_my").back();
    }

    /**
     * Types the code, submits it and returns the device so calls can chain.
     */
    private Device redeem(Device device, String code) throws Exception {
        return device.type("exchange_code_et", code).tap("exchange_submit");
    }

    private JSONObject user() {
        return server.users().values().iterator().next();
    }

    @Test
    public void aVipCodeWorksOnceThenIsRefused() throws Exception {
        Device device = redeem(myTab(true).tap("rl_my_coupon"), "VIP2026");
        assertEquals("兑换成功，您已获得1个月VIP会员", device.lastToast());
        // The VIP code sets vipJHC to 1 and vipFreeTime to 60.
        assertEquals("1", user().getString("vipJHC"));
        assertEquals("60", user().getString("vipFreeTime"));

        redeem(device, "VIP2026");
        assertEquals("该兑换码已被使用", device.lastToast());
        // The refused second use leaves vipFreeTime at 60, so a code never credits twice.
        assertEquals("60", user().getString("vipFreeTime"));
        device.back();
        assertTrue(device.screenText(), device.screenText().contains("会员") && !device.screenText().contains("立即加入"));
    }

    @Test
    public void aCourseCodeListsTheCourseInMyCourses() throws Exception {
        Device device = myTab(true).tap("rl_my_course");
        assertTrue(device.screenText(), !device.screenText().contains("如何经营一段关系"));
        // The 兑换 entry on My courses opens the same exchange page.
        redeem(device.tap("兑换"), "COURSE302");
        assertEquals("兑换成功，课程已放入我的课程", device.lastToast());
        device.back();
        // Back returns to My courses, which now lists the redeemed course.
        assertEquals(MyCoursesActivity.class, device.current().getClass());
        assertTrue(device.screenText(), device.screenText().contains("如何经营一段关系"));

        redeem(device.tap("兑换"), "COURSE302");
        assertEquals("该兑换码已被使用", device.lastToast());
    }

    @Test
    public void emptyUnknownAndUngatedCodesRedeemNothing() throws Exception {
        Device device = redeem(myTab(false).tap("rl_my_coupon"), "VIP2026");
        // An unbound user is sent to phone binding instead of redeeming.
        assertTrue(device.screenText(), device.screenText().contains("绑定手机"));
        // 2468 is the verification code this binding flow accepts.
        device.type("layout_bindphone_phone_et", "13800000000").tap("layout_bindphone_sendcode_btn")
                .type("layout_bindphone_code_et", "2468").tap("layout_bindphone_btn");

        redeem(device, "   ");
        // A code of spaces counts as empty.
        assertEquals("请输入兑换码", device.lastToast());
        redeem(device, "NOSUCHCODE");
        assertEquals("兑换码无效，请核对后重新输入", device.lastToast());
        device.tap("exchange_text_tv");
        assertEquals(server.store().getString("shareText"), device.lastToast());
        // Every convertCode request must carry NOSUCHCODE. This proves that the code typed before
        // binding and the blank code never reached the backend.
        for (BackendServer.Request request : server.requests()) {
            assertTrue(!request.path.endsWith("convertCode") || request.params.get("number").equals("NOSUCHCODE"));
        }
        // Nothing redeemed, so vipJHC stays 0.
        assertEquals("0", user().getString("vipJHC"));
    }
}
