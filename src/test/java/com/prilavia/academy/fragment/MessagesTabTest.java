/*
 * Checks the messages tab. A sent message becomes the contact's last line, an unsent text is shown
 * as a draft, and the system-notices row shows its unread count. The phone is marked bound before
 * launch, so the notice list starts as the server provides it.
 */
package com.prilavia.academy.fragment;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;

/** The messages tab: recent contacts with their last message or draft, and the system notices' unread count. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTabTest extends AppTestBase {

    @Test
    public void sentMessageAndDraftShowInRecentContacts() throws Exception {
        server.store().getJSONObject("newUser").put("mobileAuthStatus", "1");
        Device device = new Device().launch().tap("main_tab_message");
        String tab = device.screenText();
        // The system-notices row shows its latest notice on the next line and an unread count of
        // 2.
        assertTrue(tab, tab.contains("系统消息\n  绑定手机号\n") && tab.contains("  2\n"));

        device.tap("main_tab_talk").tap("林老师");
        // Sending from the chat and going back makes the message the contact's last line in recent
        // contacts.
        device.type("chat_message_et", "你好，老师").tap("chat_message_send_btn").back().tap("main_tab_message");
        assertTrue(device.screenText(), device.screenText().contains("林老师\n  你好，老师\n"));

        device.tap("林老师");
        assertTrue(device.screenText(), device.screenText().contains("你好，老师"));
        // Text that is typed but not sent, followed by leaving the chat, is kept as a draft and
        // shown with the draft prefix.
        device.type("chat_message_et", "还没写完").back();
        assertTrue(device.screenText(), device.screenText().contains("林老师\n  [草稿] 还没写完\n"));
    }
}
