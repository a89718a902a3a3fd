/*
 * Exercises a chat with 林老师. Text and photo messages spend the day's three free messages; once
 * they are spent, a send opens the goods list and the message is not shown. An unbound user gets a
 * greeting and a bind prompt instead of a send. A complaint with a picture reaches the server.
 * openChat sets the bind status before launch; hint reads the input box's hint, which is where the
 * remaining count appears.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;
import standin.backend.BackendServer;

/** A chat with a counsellor: text and photos spend the day's free messages, the bind gate, the greeting, complaints. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTestBase {

    private Device openChat(boolean bound) throws Exception {
        // The bind status has to be on the template user before launch, because the chat reads it
        // when it opens.
        server.store().getJSONObject("newUser").put("mobileAuthStatus", bound ? "1" : "0");
        return new Device().launch().tap("林老师");
    }

    private String hint(Device device) {
        // String.valueOf turns a missing hint into the text "null" rather than throwing.
        return String.valueOf(((TextView) device.current().findViewById(R.id.chat_message_et)).getHint());
    }

    @Test
    public void textAndPhotoSpendTheFreeCountUntilTheGoodsListOpens() throws Exception {
        Device device = openChat(true);
        assertEquals("今日剩余免费咨询数3条", hint(device));
        device.type("chat_message_et", "");
        // With empty input the send button is invisible, not gone, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, device.current().findViewById(R.id.chat_message_send_btn).getVisibility());

        device.type("chat_message_et", "最近总是失眠").tap("chat_message_send_btn");
        assertTrue(device.screenText(), device.screenText().contains("最近总是失眠"));
        // The free count goes from 3 to 2 on the first text.
        assertEquals("今日剩余免费咨询数2条", hint(device));

        device.tap("chat_album_iv").tap("photo_list_item_select_tv").tap("发送(1)");
        // The photo goes out as an image item and spends the second free message. The next text
        // spends the last one.
        assertTrue(device.current().findViewById(R.id.message_item_send_image_iv).isShown());
        device.tap("message_item_send_image_iv");
        assertEquals(BigImageBrowserActivity.class, device.current().getClass());
        device.back();

        device.type("chat_message_et", "怎么办").tap("chat_message_send_btn");
        // After the third message the hint switches to the used-up notice.
        assertEquals("今日免费消息已用完，下单后可继续咨询", hint(device));
        device.type("chat_message_et", "还在吗").tap("chat_message_send_btn");
        // A fourth send is not posted; the goods dialog opens instead.
        assertFalse(device.screenText(), device.screenText().contains("还在吗"));
        assertTrue(device.screenText(), device.screenText().contains("[dialog]") && device.screenText().contains("三天陪伴套餐"));

        JSONObject count = server.store().getJSONArray("ywCounts").getJSONObject(0);
        // The server's count for counsellor 20001 is down to 0.
        assertEquals(0, count.getIntValue("count"));
        assertEquals("20001", count.getString("sID"));
        assertEquals("倾诉—推荐", server.store().getJSONArray("operationRecords").getJSONObject(0).getString("source"));
    }

    @Test
    public void unboundUserIsGreetedAndMustBindBeforeSending() throws Exception {
        Device device = openChat(false);
        assertTrue(device.screenText(), device.screenText().contains("请问您有什么问题需要咨询？"));

        device.type("chat_message_et", "你好").tap("chat_message_send_btn");
        assertTrue(device.screenText(), device.screenText().contains("[dialog]") && device.screenText().contains("确认绑定"));
        assertEquals("今日剩余免费咨询数3条", hint(device));
        assertTrue(server.store().getJSONArray("ywCounts").isEmpty());
    }

    @Test
    public void complaintWithAPictureReachesTheStandIn() throws Exception {
        Device device = openChat(true);
        device.tap("chat_title_more_iv").tap("投诉");
        device.tap("提交");
        assertEquals(ComplaintActivity.class, device.current().getClass());

        device.tap("虚假欺骗").type("complaint_des_et", "冒充老师要钱");
        device.tap("complaint_item_upload_iv").tap("从相册选择").tap("提交");
        // Waits up to about 5 s in 100 ms steps for the picture upload to be the latest request,
        // so the checks below see the saved complaint.
        for (int wait = 0; wait < 50 && !last().path.endsWith("uploadComplaintPic"); wait++) {
            Thread.sleep(100);
        }
        JSONObject complaint = server.store().getJSONArray("complaints").getJSONObject(0);
        assertEquals("20001", complaint.getString("defendant"));
        assertEquals("3", complaint.getString("type"));
        assertEquals("冒充老师要钱", complaint.getString("description"));
        assertEquals(1, complaint.getJSONArray("pics").size());
        assertEquals(ChatActivity.class, device.current().getClass());
    }

    /**
     * Returns the most recent recorded request whose path is not /dgt_produce.cgi, or null when
     * every request had that path or none was made.
     */
    private BackendServer.Request last() {
        BackendServer.Request last = null;
        for (BackendServer.Request request : server.requests()) {
            // Requests to this path are skipped so they cannot mask the upload as the last
            // request.
            if (!request.path.equals("/dgt_produce.cgi")) {
                last = request;
            }
        }
        return last;
    }
}
