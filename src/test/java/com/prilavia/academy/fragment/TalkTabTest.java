/*
 * Drives the talk tab on a launched Device against the shared backend server. One test taps a
 * counsellor's name and checks the extras ChatActivity was started with. The other pulls up until
 * the end marker shows, then reads the server's request log to prove the list was fetched as pages
 * 1, 2 and 3, in that order.
 */
package com.prilavia.academy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prilavia.academy.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import standin.AppTestBase;
import standin.Device;
import standin.backend.BackendServer;

/** The talk tab: a tap on a counsellor opens their chat; pulling up pages through the stand-in's counsellors to the end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkTabTest extends AppTestBase {

    @Test
    public void aTapOnACounsellorOpensTheirChat() throws Exception {
        Device device = new Device().launch().tap("林老师");

        assertEquals(ChatActivity.class, device.current().getClass());
        Intent started = device.current().getIntent();
        assertEquals("20001", started.getStringExtra("chat_other_user_id"));
        assertEquals("倾诉—推荐", started.getStringExtra("chat_source"));
    }

    @Test
    public void pullingUpLoadsTheNextPagesUntilTheEnd() throws Exception {
        Device device = new Device().launch();
        // The loop stops at 12 swipes, so a list that never reaches "没有更多了" fails on the asserts
        // below instead of looping forever.
        for (int i = 0; i < 12 && !device.screenText().contains("没有更多了"); i++) {
            device.swipe(true);
        }

        assertTrue(device.screenText(), device.screenText().contains("宋老师"));
        assertTrue(device.screenText(), device.screenText().contains("没有更多了"));
        List<String> pages = new ArrayList<>();
        for (BackendServer.Request request : server.requests()) {
            if (request.path.equals("/outer/search/indexList")) {
                pages.add(request.params.get("page"));
            }
        }
        // Any repeated or skipped page, such as a second request for page 2, changes this string
        // and fails the test.
        assertEquals("[1, 2, 3]", pages.toString());
    }
}
