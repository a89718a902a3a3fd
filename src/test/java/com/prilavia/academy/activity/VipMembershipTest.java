/*
 * Checks the VIP page with a user whose phone counts as bound. The @Before method opens the My
 * tab, and each test goes on from there. Two tests buy a plan: the first plan's order fails to
 * pay, and with the first plan hidden a different plan is bought and is stopped at the Alipay
 * step. The last test makes the user a VIP by an exchange code and reads the VIP row and the VIP's
 * orders. The server's store, users and request log are read afterwards to check what the app
 * sent.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;
import standin.backend.BackendServer;
import standin.backend.OrderRoutes;

/** The VIP page: its plans, a plan's order left unpaid by the payment SDKs, and what a VIP sees. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipMembershipTest extends AppTestBase {

    private Device device;

    @Before
    public void openMyTab() throws Exception {
        // Marks the new user as phone-verified with a number before launch, so buying is not
        // stopped at the bind-phone step. The tap on "好的" closes the prompt that the My tab shows.
        server.store().getJSONObject("newUser").fluentPut("mobileAuthStatus", "1").put("mobile", "13800000000");
        device = new Device().launch().tap("main_tab_my").tap("好的");
    }

    @Test
    public void aPlanOrderEndsUnpaidInMyOrders() throws Exception {
        device.tap("main_my_not_join_rl");
        assertTrue(device.screenText(), device.screenText().contains("VIP会员12个月 258 元"));
        assertTrue(device.screenText(), device.screenText().contains("每月自动续费，可随时取消"));
        device.tap("购买");
        assertEquals(StayPaymentOrderActivity.class, device.current().getClass());
        // Buying the first plan opens its unpaid order at 30.00.
        assertTrue(device.screenText(), device.screenText().contains("30.00"));

        device.tap("支付");
        // The failed payment still leaves the order in the store as TO_PAY. The user's vipJHC
        // stays "0", so no VIP time is granted.
        assertEquals("支付失败", device.lastToast());
        device.back().back().tap("ll_my_order");
        assertTrue(device.screenText(), device.screenText().contains("VIP会员1个月"));
        assertTrue(device.screenText(), device.screenText().contains("待付款"));
        JSONObject order = server.store().getJSONArray("orders").getJSONObject(0);
        assertEquals(OrderRoutes.TO_PAY, order.getString("status"));
        assertEquals("0", server.users().values().iterator().next().getString("vipJHC"));
    }

    @Test
    public void theMonthlyPlanIsPaidInAlipaysApp() throws Exception {
        // Setting gRelease to "0" on the first VIP good hides the monthly plan, so "购买" takes the
        // next plan on the page.
        server.store().getJSONArray("vipGoods").getJSONObject(0).put("gRelease", "0");
        device.tap("main_my_not_join_rl");
        assertTrue(device.screenText(), !device.screenText().contains("VIP会员1个月"));
        device.tap("购买").tap("支付");

        assertEquals("请先安装支付宝客户端", device.lastToast());
        String payType = null;
        // Walks the whole request log and keeps the payType of the last /orderPay call, so a
        // repeated payment would report only its latest value.
        for (BackendServer.Request request : server.requests()) {
            payType = request.path.endsWith("/orderPay") ? request.params.get("payType") : payType;
        }
        assertEquals("18", payType);
        // The order stays TO_PAY because the payment never got past the missing app.
        assertEquals(OrderRoutes.TO_PAY, server.store().getJSONArray("orders").getJSONObject(0).getString("status"));
    }

    @Test
    public void aVipSeesExpiryFreeMinutesAndTheirOrders() throws Exception {
        // A zero-price order with goodsId 50 is added before the user becomes VIP, and it must
        // then appear among the VIP's orders as still to use.
        JSONObject free = new JSONObject();
        free.put("goodsId", "50");
        free.put("servantName", "林老师");
        free.put("payable", "0");
        free.put("payment", "0");
        OrderRoutes.addOrder(server.store(), server.users().values().iterator().next(), OrderRoutes.SERVICE, free);
        // Redeeming the exchange code makes the user a VIP. back() returns to the My tab, where
        // the VIP row now shows the expiry, the free minutes and the renew button.
        device.tap("main_my_not_join_rl").tap("兑换码").type("exchange_code_et", "VIP2026").tap("exchange_submit").back();

        assertTrue(device.screenText(), device.screenText().contains("剩余时长: 60分钟"));
        assertTrue(device.screenText(), device.screenText().contains("续费"));
        // The VIP status row opens the list of VIP orders, and tapping the counsellor there opens
        // VipProductOrderActivity.
        device.tap("talk_vip_userVipStatus_rl");
        assertTrue(device.screenText(), device.screenText().contains("林老师"));
        assertTrue(device.screenText(), device.screenText().contains("待使用"));
        device.tap("林老师");
        assertEquals(VipProductOrderActivity.class, device.current().getClass());
    }
}
