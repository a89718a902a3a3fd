/*
 * Places and receives voice calls from the chat screen for a user whose bought call time is
 * written straight into the server store. The AVChatManager singleton is driven by hand
 * (peerAnswers, peerHangsUp, callIn), and the main looper's clock is advanced to stand for call
 * length and time-outs. The tests check four things: the depleteService request and the stored
 * balance after an answered call, the goods list when no call time is bought, no charge for an
 * unanswered call, and an incoming call that returns to MainActivity after hang-up.
 */
package com.prilavia.academy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.activity.CallActivity;
import com.prilavia.academy.activity.MainActivity;
import com.netease.nimlib.sdk.avchat.AVChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

import standin.AppTestBase;
import standin.Device;
import standin.backend.BackendServer;

/** Voice calls: an outgoing call's time is taken off the bought service; no call service opens the goods list; an incoming call rings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceCallTest extends AppTestBase {

    /** Launches a bound user who bought 10 minutes of calls from counsellor 20001 (林老师). */
    private Device launch() throws Exception {
        // This is set in the seeded newUser before launch, so the user the app creates at start
        // already carries it.
        server.store().getJSONObject("newUser").put("mobileAuthStatus", "1");
        Device device = new Device().launch();
        JSONObject service = new JSONObject();
        // The service goes to the first user in the server's user map, which the test takes to be
        // the one launch() just created. callLeft is in seconds: 600 s is the 00:10:00 asserted on
        // the pre-call screen.
        service.put("userID", server.users().values().iterator().next().getString("userID"));
        service.put("serviceID", "20001");
        service.put("callLeft", 600);
        // The service is added after launch, so the 00:10:00 check below passes only if the
        // services are read when the call screen opens, not at start.
        server.store().getJSONArray("services").add(service);
        return device;
    }


    @Test
    public void answeredCallTakesItsTimeOffTheService() throws Exception {
        Device device = launch().tap("林老师").tap("chat_call_iv");
        assertTrue(device.screenText(), device.screenText().contains("剩余服务时间 00:10:00"));
        device.tap("call_before_listenr_iv");
        assertTrue(device.screenText(), device.screenText().contains("正在等待对方接听"));

        AVChatManager.getInstance().peerAnswers();
        // Advancing the clock 64 s after the answer makes the call last about a minute; the check
        // below allows anything from 60 to 69 s.
        shadowOf(Looper.getMainLooper()).idleFor(64, TimeUnit.SECONDS);
        device.tap("call_ing_hangUp_iv");
        assertEquals("/owner/order/depleteService", last().path);
        int used = Integer.parseInt(last().params.get("callDeplete"));
        assertTrue(String.valueOf(used), used >= 60 && used < 70);
        // The expected text is built from used, so it only holds inside the 60–69 range checked
        // above; for example, used 64 gives "01:0" + 4 = "01:04".
        assertTrue(device.screenText(), device.screenText().contains("通话时长  01:0" + (used - 60)));
        int left = server.store().getJSONArray("services").getJSONObject(0).getIntValue("callLeft");
        // The balance drops by exactly the depleted seconds, for example 600 - 64 = 536.
        assertEquals(600 - used, left);

        Activity chat = device.current();
        device.tap("chat_title_back_iv");
        // The chat activity is captured before going back because device.current() changes
        // afterwards; its result intent must carry the new balance under call_Time_left.
        assertEquals(left, shadowOf(chat).getResultIntent().getIntExtra("call_Time_left", 0));
    }

    @Test
    public void withoutCallTimeTheGoodsListOpensAndAnUnansweredCallEnds() throws Exception {
        // One pull-up loads the next page, where 陈老师 is listed; the user has no service with that
        // counsellor.
        Device device = launch().swipe(true).tap("陈老师").tap("chat_call_iv");
        assertFalse(device.screenText(), device.screenText().contains("剩余服务时间"));
        // Instead of the pre-call screen with a remaining time, the goods list offering "实时通话" is
        // expected.
        assertTrue(device.screenText(), device.screenText().contains("实时通话"));

        // Two backs return to the talk tab and swipe(false) scrolls back to 林老师, who has the 600 s
        // service; the call is placed and never answered.
        device.back().back().swipe(false).tap("林老师").tap("chat_call_iv").tap("call_before_listenr_iv");
        // This runs the clock 125 s with nobody answering, long enough for the call to give up on
        // its own.
        shadowOf(Looper.getMainLooper()).idleFor(125, TimeUnit.SECONDS);
        // After the tap on the message box, the asserts expect no dialog over the chat and the
        // no-answer tip "对方无应答" on it.
        device.tap("chat_message_et");
        assertFalse(device.screenText(), device.screenText().contains("[dialog]"));
        assertTrue(device.screenText(), device.screenText().contains("对方无应答"));
        // An unanswered call takes nothing off: the balance is still the seeded 600.
        assertEquals(600, server.store().getJSONArray("services").getJSONObject(0).getIntValue("callLeft"));
    }

    @Test
    public void aCallThePeerHangsUpWhileRingingEndsWithoutANoAnswerTip() throws Exception {
        Device device = launch().tap("林老师").tap("chat_call_iv").tap("call_before_listenr_iv");
        // The peer hangs up while it is still ringing; even after the same 125 s, the no-answer
        // tip must not appear.
        AVChatManager.getInstance().peerHangsUp();
        shadowOf(Looper.getMainLooper()).idleFor(125, TimeUnit.SECONDS);
        device.tap("chat_message_et");
        assertFalse(device.screenText(), device.screenText().contains("对方无应答"));
    }

    @Test
    public void incomingCallRingsAndIsAnswered() throws Exception {
        Device device = launch();
        // callIn pushes a call from 20001 with "600" left; CallActivity is expected to be on top
        // once the message tab is tapped.
        AVChatManager.getInstance().callIn("20001", "600");
        device.tap("main_tab_message");
        assertEquals(CallActivity.class, device.current().getClass());

        device.tap("beCall_before_listenr_iv");
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // After the answer, 3 s of clock should show a timer between 00:00:03 and 00:00:09
        // followed by the mute control. The (?s) flag lets .* cross the line breaks in screenText.
        assertTrue(device.screenText(), device.screenText().matches("(?s).*00:00:0[3-9].*静音.*"));
        device.tap("call_ing_hangUp_iv");
        assertEquals(MainActivity.class, device.current().getClass());
    }

    /**
     * Returns the newest logged request whose path is not /dgt_produce.cgi, or null if every
     * request is one of those. Skipping that path lets the asserts see depleteService as the last
     * call.
     */
    private BackendServer.Request last() {
        BackendServer.Request last = null;
        for (BackendServer.Request request : server.requests()) {
            if (!request.path.equals("/dgt_produce.cgi")) {
                last = request;
            }
        }
        return last;
    }
}
