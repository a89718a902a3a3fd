/*
 * Checks the wallet page with a user whose phone counts as bound; the @Before method opens the
 * wallet from the My tab. Top-ups are expected to end at the payment step while still creating
 * orders in the server's store. The records are fed by orders that pay() adds to the store and
 * marks paid directly. Amounts are kept in cents and shown divided by 100.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;
import standin.backend.OrderRoutes;

/** The wallet: the balances, coin and bean top-ups left unpaid by the payment SDKs, and the records. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletTest extends AppTestBase {

    private Device device;

    @Before
    public void openWallet() throws Exception {
        // The bound phone lets the wallet open without the bind step. The tap on "好的" closes the
        // My tab prompt first.
        server.store().getJSONObject("newUser").fluentPut("mobileAuthStatus", "1").put("mobile", "13800000000");
        device = new Device().launch().tap("main_tab_my").tap("好的").tap("ll_my_wallet");
    }

    @Test
    public void balancesShowAndTopUpsEndInTheFailureMessage() throws Exception {
        // The two balances, coins and beans, must both appear on the wallet page.
        assertTrue(device.screenText(), device.screenText().contains("50.00"));
        assertTrue(device.screenText(), device.screenText().contains("30.00"));

        // A coin top-up with the default payment ends in a toast asking for WeChat. A bean top-up
        // with Alipay chosen ends in a payment failure.
        device.tap("tv_wallet_prilavia_charge").tap("30百合币").tap("tv_charge_comfirm");
        assertEquals("请先安装微信", device.lastToast());
        device.back().tap("tv_wallet_qingdou_charge").tap("¥50").tap("ll_pay_ali").tap("tv_charge_comfirm");
        assertEquals("支付失败", device.lastToast());

        // Both attempts still created orders, in the order they were tapped. The 30-coin top-up is
        // stored as payment "3000" and the ¥50 bean top-up as "5000", both in cents.
        JSONArray orders = server.store().getJSONArray("orders");
        assertEquals(OrderRoutes.COIN_TOPUP, orders.getJSONObject(0).getString("kind"));
        assertEquals("3000", orders.getJSONObject(0).getString("payment"));
        assertEquals(OrderRoutes.BEAN_TOPUP, orders.getJSONObject(1).getString("kind"));
        assertEquals("5000", orders.getJSONObject(1).getString("payment"));
        assertEquals(OrderRoutes.TO_PAY, orders.getJSONObject(1).getString("status"));
        device.back().back();
        // The balance shown after going back must be unchanged, since nothing was paid.
        assertTrue(device.screenText(), device.screenText().contains("50.00"));
    }

    @Test
    public void anOtherAmountThatIsNoNumberSelectsNothing() throws Exception {
        // A custom amount that is not a number, confirmed in the dialog, leaves the "其它金额" label
        // in place and adds no amount option.
        device.tap("tv_wallet_prilavia_charge").tap("其它金额").type("emotion_dialog_content_et", "abc").tap("确认");
        assertTrue(device.screenText(), device.screenText().contains("其它金额") && !device.screenText().contains("abc百合币"));
    }

    @Test
    public void recordsListCoinAndBeanPaymentsAndPaidTopUps() throws Exception {
        JSONObject user = server.users().values().iterator().next();
        // The records show prices in cents divided by 100 with a sign: 2990 becomes -29.90, 4900
        // becomes -49.00, and a bean top-up of 1000 becomes +10.00.
        pay(user, OrderRoutes.SERVICE, "通话咨询", "2990", "1");
        pay(user, OrderRoutes.LESSON, "走出失恋的七堂课", "4900", "5");
        // The zero-price VIP call with goodsId 50 and the coin top-up that was never paid must
        // both be left out of the records.
        pay(user, OrderRoutes.SERVICE, "VIP免费通话", "0", "1").put("goodsId", "50");
        pay(user, OrderRoutes.BEAN_TOPUP, "情豆充值", "1000", "10");
        OrderRoutes.addOrder(server.store(), user, OrderRoutes.COIN_TOPUP, new JSONObject().fluentPut("goodsName", "百合币充值"));

        device.tap("明细");
        String screen = device.screenText();
        assertTrue(screen, screen.contains("情豆充值\n") && screen.contains("+10.00"));
        assertTrue(screen, screen.contains("走出失恋的七堂课") && screen.contains("-49.00"));
        assertTrue(screen, screen.contains("通话咨询") && screen.contains("-29.90"));
        assertTrue(screen, !screen.contains("VIP免费通话") && !screen.contains("百合币充值"));
    }

    /** An order paid as the stand-in books a payment of that kind. */
    private JSONObject pay(JSONObject user, String kind, String name, String price, String payType) {
        JSONObject order = OrderRoutes.addOrder(server.store(), user, kind, new JSONObject()
                .fluentPut("goodsName", name).fluentPut("payable", price).fluentPut("payment", price));
        order.put("payedMth", payType);
        order.put("status", OrderRoutes.PAID);
        order.put("payTime", "2026-12-01 10:00:00");
        return order;
    }
}
