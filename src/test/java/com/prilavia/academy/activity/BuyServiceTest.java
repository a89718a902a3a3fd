package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;

/** Buying a counsellor's service in a chat: the goods list, the order, and its payment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyServiceTest extends AppTestBase {

    private Device device;

    @Before
    public void openChat() throws Exception {
        server.store().getJSONObject("newUser").put("mobileAuthStatus", "1");
        device = new Device().launch();
        device.open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chat_other_user_id", "20001"));
        device.tap("message_item_talker_ljxd_btn");
    }

    private JSONObject user() {
        return server.users().values().iterator().next();
    }

    @Test
    public void serviceBoughtWithCoins() throws Exception {
        device.tap("通话咨询").tap("chat_goodslist_ljxd_btn");
        assertTrue(device.screenText().contains("通话：30分钟"));
        device.tap("product_order_pay_btn");

        assertEquals(ChargeSuccessActivity.class, device.current().getClass());
        assertTrue(device.screenText().contains("订单金额：29.9百合币"));
        assertEquals("2010", user().getString("prilaviaGold"));
        JSONObject order = server.store().getJSONArray("orders").getJSONObject(0);
        assertEquals("5", order.getString("status"));
        assertEquals("20001", server.store().getJSONArray("services").getJSONObject(0).getString("serviceID"));
    }
}
