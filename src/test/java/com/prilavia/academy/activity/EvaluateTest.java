/*
 * Creates a paid service order in the backend store, moves its words session end into the past,
 * and reviews the service from My services. The flow checks that confirm stays disabled until a
 * star is chosen, then waits for the tags of that star to load before submitting. Afterwards it
 * checks the stored review row and the service's judged flag.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;
import standin.backend.OrderRoutes;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Reviewing an ended service: stars, the tags of those stars from the stand-in, kept and shown as reviewed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EvaluateTest extends AppTestBase {

    @Test
    public void reviewIsKeptAndTheServiceShowsReviewed() throws Exception {
        server.store().getJSONObject("newUser").put("mobileAuthStatus", "1");
        Device device = new Device().launch();
        JSONObject user = server.users().values().iterator().next();
        JSONObject fields = new JSONObject();
        fields.put("sellerID", "20001");
        fields.put("servantName", "林老师");
        fields.put("goodsId", "2000101");
        fields.put("goodsName", "文字语音咨询");
        fields.put("payable", "1990");
        fields.put("payment", "1990");
        // addOrder builds a SERVICE order from these fields for this user and markPaid pays it.
        // The paid order is what puts the row into the services array read next.
        OrderRoutes.markPaid(server.store(), OrderRoutes.addOrder(server.store(), user, OrderRoutes.SERVICE, fields), user);
        JSONObject service = server.store().getJSONArray("services").getJSONObject(0);
        // A wordsEnd one second in the past makes the service count as ended, which is the state
        // in which it can be reviewed.
        service.put("wordsEnd", System.currentTimeMillis() - 1000);

        device.tap("main_tab_my").tap("好的").tap("rl_my_service").tap("去评价");
        assertTrue(device.screenText().contains("林老师\n  非常专业\n  耐心倾听"));
        // No star has been chosen yet, so confirm must be disabled.
        assertFalse(device.current().findViewById(R.id.tv_evaluate_confirm).isEnabled());
        View stars = device.current().findViewById(R.id.ratingBar);
        // A single ACTION_UP just inside the bar's left padding lands on the first star, which is
        // why the review later stores starLevel 1.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, stars.getPaddingLeft() + 1, 1, 0));
        // The tags load asynchronously, so this polls up to 40 times, each round idling the main
        // looper 100 ms and sleeping 50 ms. That is about 6 s of real time at most; if the tag
        // never appears, the next tap fails.
        for (int i = 0; i < 40 && !device.screenText().contains("答非所问"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        device.tap("答非所问").tap("tv_evaluate_confirm");

        assertEquals("评价成功", device.lastToast());
        assertEquals(MyServiceActivity.class, device.current().getClass());
        assertTrue(device.screenText().contains("已完成"));
        // reviews[0] is the only review made in this test, and its orderNum must match that of the
        // reviewed service.
        JSONObject review = server.store().getJSONArray("reviews").getJSONObject(0);
        assertEquals("1", review.getString("starLevel"));
        assertEquals("答非所问", review.getString("tagName"));
        assertEquals(service.getString("orderNum"), review.getString("orderNum"));
        assertTrue(service.getBooleanValue("judged"));
    }
}
