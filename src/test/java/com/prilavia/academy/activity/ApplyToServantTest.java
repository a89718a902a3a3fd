/*
 * Drives the counsellor application from the My tab. The first test completes each section,
 * submits, and checks the stored application and the review-progress screen. The second test
 * checks the validation messages for a custom label and a short introduction. The user's server
 * fields and the static verification result of RPSDK are set before launch, because the screens
 * read them when they open.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;
import com.alibaba.security.rp.RPSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;

/** Becoming a counsellor: the application is sent with its fields and shows as under review. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplyToServantTest extends AppTestBase {

    @After
    public void resetVerification() {
        // The audit result is static, so it is cleared after every test to keep it from reaching
        // later tests in the same JVM.
        RPSDK.setAuditResult(null);
    }

    @Test
    public void applicationIsSentAndShowsUnderReview() throws Exception {
        // These fields are set on the server's template user before the launch: a bound phone, a
        // mobile number and a head picture id. The pass result below lets the real-name step
        // complete.
        JSONObject newUser = server.store().getJSONObject("newUser");
        newUser.put("mobileAuthStatus", "1");
        newUser.put("mobile", "13800000000");
        newUser.put("headPicID", "0");
        RPSDK.setAuditResult(RPSDK.AUDIT.AUDIT_PASS);
        Device device = new Device().launch();
        // With a bound phone the My tab opens with the first-visit dialog, and 好的 dismisses it
        // before the apply row is tapped.
        device.tap("main_tab_my").tap("好的").tap("rl_my_apply");
        device.tap("ll_certification").tap("realname_verified_bind_btn").back();
        device.tap("ll_good_field").tap("婚姻家庭").back();
        device.tap("ll_personal_introduce").type("et_personal_introduce", "十年婚姻家庭咨询经验").tap("保存");
        // Education and research findings reuse the et_personal_introduce field id on their own
        // edit screens.
        device.tap("ll_educational_background").type("et_personal_introduce", "心理学硕士，国家二级咨询师").tap("保存");
        device.tap("ll_research_findings").type("et_personal_introduce", "省心理学会优秀咨询师").tap("保存");
        // The agreement box must be ticked before the apply button leads to the final submit.
        device.tap("iv_agree").tap("tv_apply").tap("提交审核");

        assertEquals(ApplyToServantProcessActivity.class, device.current().getClass());
        JSONObject application = server.store().getJSONArray("applications").getJSONObject(0);
        assertEquals("十年婚姻家庭咨询经验", application.getString("introduction"));
        assertTrue(application.getString("skilledField").contains("婚姻家庭"));
        // Opening the apply row again goes straight to the progress screen, because an application
        // is already pending.
        device.back().tap("rl_my_apply");
        assertEquals(ApplyToServantProcessActivity.class, device.current().getClass());
    }

    @Test
    public void refusedLabelAndShortIntroShowTheCodesMessages() throws Exception {
        server.store().getJSONObject("newUser").put("mobileAuthStatus", "1");
        Device device = new Device().launch();
        device.tap("main_tab_my").tap("好的").tap("rl_my_apply").tap("ll_good_field").tap("+ 添加");
        device.type("server_add_label_et", "ab倾听").tap("server_add_label_save_tv");
        // A label that mixes Latin letters with Chinese is refused with a toast, and the label
        // screen stays open.
        assertEquals("标签必须全为汉字", device.lastToast());
        device.type("server_add_label_et", "倾听陪伴").tap("server_add_label_save_tv");
        assertEquals(ServerGoodFieldsActivity.class, device.current().getClass());
        assertTrue(device.screenText().contains("倾听陪伴"));

        device.back().tap("ll_personal_introduce");
        assertTrue(device.screenText(), ((TextView) device.current().findViewById(R.id.et_personal_introduce))
                .getHint().toString().contains("个人介绍不得少于5个字"));
        // 想倾听你 has four characters, below the five-character minimum in the hint, so saving keeps
        // the edit screen open.
        device.type("et_personal_introduce", "想倾听你").tap("保存");
        assertEquals(PersonalIntroduceActivity.class, device.current().getClass());
        // The introduction stays empty on the server, because the refused save sent nothing.
        assertEquals("", server.users().values().iterator().next().getString("introduction"));
    }
}
