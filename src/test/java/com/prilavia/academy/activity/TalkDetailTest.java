/*
 * Checks a counsellor's profile screen by driving the app through Device while the test server
 * keeps the data. The first test edits the first stored listener before launch() and then reads
 * every profile line back from the screen. The second test opens a profile straight from an
 * Intent, then follows the share, talk and buy buttons. Every store edit comes before launch(), so
 * the screens built afterwards can see it.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;

/** A counsellor's profile: the stand-in's record of that counsellor, its share, and its talk and buy buttons into the chat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkDetailTest extends AppTestBase {

    @Test
    public void theProfileShowsTheStoredCounsellor() throws Exception {
        // Sets tStatus to "2" on the first listener, and the status line checked below must
        // reflect it; this has to happen before launch().
        server.store().getJSONArray("listeners").getJSONObject(0).put("tStatus", "2");
        Device device = new Device().launch().tap("林老师").tap("chat_title_talker_iv");

        assertEquals(TalkDetailActivity.class, device.current().getClass());
        // screenText() puts each visible text on its own line, indented by two spaces and ended by
        // a newline.
        String screen = device.screenText();
        for (String shown : new String[]{"林老师", "咨询师", "服务中", "ID：20001", "婚姻家庭", "国家二级心理咨询师",
                "从业十年，专注情感与婚姻咨询。", "心理学硕士", "好评率：98%", "专业 120"}) {
            // Each expected text must match a whole screen line, with two spaces in front and a
            // newline after, so a text that only appears inside a longer line does not pass.
            assertTrue(shown + " in\n" + screen, screen.contains("  " + shown + "\n"));
        }
        // The awards heading must not be drawn at all for this record.
        assertFalse(screen, screen.contains("获奖经历"));
    }

    @Test
    public void talkAndBuyOpenTheChatAndShareIsNotDone() throws Exception {
        Device device = new Device().launch();
        // The profile is opened directly with t_user_id instead of through the list, so any
        // counsellor id held in the store can be used, here "20005".
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), TalkDetailActivity.class).putExtra("t_user_id", "20005");
        device.open(profile);
        device.tap("talk_detail_share_iv").tap("微博");
        // Sharing to a platform whose app is missing only produces this toast and shares nothing.
        assertEquals("请先安装微博", device.lastToast());

        device.tap("我来倾诉");
        assertEquals("20005", device.current().getIntent().getStringExtra("chat_other_user_id"));
        // Talking opens the chat with the same counsellor id but without the chat_isshow_groods
        // extra, which is what tells it apart from buying.
        assertFalse(device.current().getIntent().hasExtra("chat_isshow_groods"));

        // The first buy tap stays on the profile because the account has no bound phone yet. The
        // bind form is then filled, its code sent and submitted, and only the second buy tap
        // reaches the chat.
        device.back().tap("立即购买");
        assertEquals(TalkDetailActivity.class, device.current().getClass());
        device.type("layout_bindphone_phone_et", "13800000000").tap("layout_bindphone_sendcode_btn")
                .type("layout_bindphone_code_et", "2468").tap("layout_bindphone_btn").tap("立即购买");
        assertEquals(ChatActivity.class, device.current().getClass());
        assertEquals("20005", device.current().getIntent().getStringExtra("chat_other_user_id"));
        // Only the buy path sets chat_isshow_groods to true.
        assertTrue(device.current().getIntent().getBooleanExtra("chat_isshow_groods", false));
    }
}
