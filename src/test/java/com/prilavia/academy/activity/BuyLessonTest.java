/*
 * Buys courses with beans through the course tab and checks the server's user and order records.
 * Enough beans buy the course, hide the purchase bar and let playback advance to the next lesson.
 * Too few beans leave the order unpaid and lead to the wallet. A price changed after the course
 * opened is confirmed before any order is made. openCourse sets a bound phone before launch,
 * because unbound users are held at the bind step.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;

/** Buying a course with beans: every lesson unlocks and plays on; too few beans lead to the wallet; a new price is asked about. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyLessonTest extends AppTestBase {

    private Device openCourse(String name) throws Exception {
        // The bound phone has to be set before launch, because the app fetches the user when it
        // starts.
        server.store().getJSONObject("newUser").put("mobileAuthStatus", "1");
        return new Device().launch().tap("main_tab_cours").tap(name);
    }

    private JSONObject user() {
        return server.users().values().iterator().next();
    }

    private JSONObject order() {
        return server.store().getJSONArray("orders").getJSONObject(0);
    }

    @Test
    public void enoughBeansBuyTheCourseAndUnlockEveryLesson() throws Exception {
        // 继续 passes an intermediate prompt on this course only; the other course goes straight to
        // the charge button.
        Device device = openCourse("走出失恋的七堂课").tap("继续").tap("tv_charge_comfirm");
        assertEquals(LessonOrderActivity.class, device.current().getClass());
        assertTrue(device.screenText(), device.screenText().contains("林老师 | 共4课时"));
        device.tap("支付");
        assertEquals(ChargeSuccessActivity.class, device.current().getClass());

        device.tap("确定");
        assertEquals(LessonDetailActivity.class, device.current().getClass());
        assertEquals(View.GONE, device.current().findViewById(R.id.ll_bottom).getVisibility());
        // The beans fall from 3000 to 1100, so the course cost 1900, which is shown as 19 beans.
        assertEquals("1100", user().getString("otayonii"));
        // Status 5 marks the order as paid; an unpaid order stays at 1.
        assertEquals("5", order().getString("status"));
        TextView playing = device.current().findViewById(R.id.tv_media_name);
        device.tap("重建生活的节奏");
        assertEquals("重建生活的节奏", playing.getText().toString());
        // Idling the main looper by 8 minutes of fake time lets the playing lesson end, and
        // playback moves to the next lesson without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.MINUTES);
        assertEquals("再次相信爱", playing.getText().toString());
    }

    @Test
    public void tooFewBeansOfferTheWalletAndLeaveTheOrderToPay() throws Exception {
        Device device = openCourse("如何经营一段关系").tap("tv_charge_comfirm").tap("支付");
        assertTrue(device.screenText(), device.screenText().contains("情豆不足"));
        device.tap("去充值");

        assertEquals(MyWalletActivity.class, device.current().getClass());
        assertEquals("3000", user().getString("otayonii"));
        // The order exists with status 1 and the beans are untouched, because the payment never
        // went through.
        assertEquals("1", order().getString("status"));
    }

    @Test
    public void aPriceChangedSinceTheCourseOpenedIsAskedAboutBeforeTheOrder() throws Exception {
        Device device = openCourse("走出失恋的七堂课").tap("继续");
        // The server's price is changed after the detail page has loaded. Stored prices are a
        // hundred times the bean amount shown, so 2900 reads as 29 in the prompt.
        server.store().getJSONArray("curricula").getJSONObject(0).put("nowPrice", "2900");
        device.tap("tv_charge_comfirm");
        assertTrue(device.screenText(), device.screenText().contains("此课程的价格已由19情豆变为29情豆"));
        // No order exists until the new price is accepted.
        assertTrue(server.store().getJSONArray("orders").isEmpty());

        device.tap("立即下单");
        assertEquals(LessonOrderActivity.class, device.current().getClass());
        assertEquals("2900", order().getString("payment"));
    }
}
