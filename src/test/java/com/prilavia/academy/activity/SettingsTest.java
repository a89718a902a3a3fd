/*
 * Exercises the settings pages from the My tab. A changed notification option is checked in the IM
 * SDK options and again after a second launch. The about, agreement and FAQ entries each open
 * their pages. A saved chat message is cleared through the dialog and the cleared history is
 * queried back. A frozen account's dialog is closed to end the app.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilavia.academy.EmotionApp;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import standin.AppTestBase;
import standin.Device;

/** Settings: message alerts kept, the about, agreement and FAQ pages, clearing chat history, and the app's exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTestBase {

    @Test
    public void aSoundTurnedOffStaysOffAfterARestart() throws Exception {
        new Device().launch().tap("main_tab_my").back().tap("设置").tap("消息提醒").tap("toggleButton_voice");
        // Turning sound off must reach the status-bar notification config of the SDK options at
        // once.
        assertFalse(EmotionApp.getInstance().getSdkOptions().statusBarNotificationConfig.ring);

        // A second Device launch reads the setting back: sound shows [off] and vibration is still
        // [on].
        Device again = new Device().launch().tap("main_tab_my").tap("设置").tap("消息提醒");
        assertTrue(again.screenText(), again.screenText().contains("声音\n  [off]\n  振动\n  [on]"));
    }

    @Test
    public void aboutAgreementAndFaqOpenTheirPages() throws Exception {
        Device device = new Device().launch().tap("main_tab_my").back().tap("设置").tap("关于我们");
        assertTrue(device.screenText(), device.screenText().contains("400-000-0000"));
        device.tap("用户协议");
        // screenText shows a web view by its loaded address, so each page is checked by the
        // address it opened.
        assertTrue(device.screenText(), device.screenText().contains("[web page] http://h5.app.example/appstatic/userAgree"));
        device.back().back().tap("常见问题");
        assertTrue(device.screenText(), device.screenText().contains("[web page] http://web.example/appstatic/FAQ"));
    }

    @Test
    public void clearingChatHistoryEmptiesTheConversations() throws Exception {
        server.store().getJSONObject("newUser").fluentPut("mobileAuthStatus", "1").put("mobile", "13800000000");
        Device device = new Device().launch();
        MsgService messages = NIMClient.getService(MsgService.class);
        // One text message to 20001 is saved only locally, with the second argument false, so
        // there is history to clear.
        messages.saveMessageToLocal(MessageBuilder.createTextMessage("20001", SessionTypeEnum.P2P, "你好"), false);

        device.tap("main_tab_my").tap("好的").tap("设置").tap("清除聊天记录").tap("确定");
        assertEquals("已清空", device.lastToast());
        final List<IMMessage> left = new ArrayList<>();
        // Queries up to 10 older messages before an empty anchor at time 0; the callback collects
        // them into left.
        messages.queryMessageListEx(MessageBuilder.createEmptyMessage("20001", SessionTypeEnum.P2P, 0),
                QueryDirectionEnum.QUERY_OLD, 10, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                left.addAll(result);
            }
        });
        // Idling the main looper delivers the query callback before left is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(left.isEmpty());
    }

    @Test
    public void closingTheFrozenAccountsDialogExitsTheApp() throws Exception {
        // accountState 1011 is the state under which launch shows the frozen-account dialog.
        server.store().put("accountState", 1011);
        Device device = new Device().launch().tap("关闭");
        // Closing that dialog ends the app, leaving no activity in front.
        assertTrue(device.exited());
        assertNull(device.current());
    }
}
