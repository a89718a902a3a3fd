/*
 * Drives the counsellor side of the app from the My tab and checks each change both on screen and
 * in the backend store. Before each test, setup turns the counsellor property on, marks the new
 * user as phone-authenticated, launches the app and opens the My tab. Teardown clears the property
 * again. The assertions read the listener and user JSON objects after UI taps, so they rely on the
 * backend changing those objects in place.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;
import standin.backend.BackendServer;

/** The counsellor at work, from its My tab: online state, clients, sales orders, incomes, withdrawals, growth plan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CounsellorWorkTest extends AppTestBase {

    private Device device;
    private JSONObject user;

    @Before
    public void openMyTab() throws Exception {
        // Set before launch so the backend treats the logged-in user as a counsellor. It is a
        // JVM-wide system property, which is why clearSetting removes it after every test.
        System.setProperty(BackendServer.COUNSELLOR_PROPERTY, "true");
        // Written into the newUser template before launch, so the user created at login already
        // has mobileAuthStatus 1.
        server.store().getJSONObject("newUser").put("mobileAuthStatus", "1");
        device = new Device().launch();
        device.tap("main_tab_my").tap("好的");
        // Only this one device logs in, so the first user in the server's map is this device's
        // user.
        user = server.users().values().iterator().next();
    }

    @After
    public void clearSetting() {
        System.clearProperty(BackendServer.COUNSELLOR_PROPERTY);
    }

    /**
     * Returns the listener entry whose tID equals this user's userID, or null if none matches. On
     * null, the callers' getString fails with a NullPointerException.
     */
    private JSONObject listing() {
        for (Object listener : server.store().getJSONArray("listeners")) {
            if (user.getString("userID").equals(((JSONObject) listener).getString("tID"))) {
                return (JSONObject) listener;
            }
        }
        return null;
    }

    @Test
    public void onlineStateReachesTheTalkListsAndClientsAndSalesListTheSeeds() throws Exception {
        // tStatus is 0 at the start, 1 after choosing enable and 3 after choosing rest. The test
        // checks these codes and gives them no other meaning.
        assertEquals("0", listing().getString("tStatus"));
        device.tap("rl_my_order_status").tap("tv_status_enable");
        // screenText puts each label and its value on separate lines, the value indented by two
        // spaces, which is why the expected text has this shape.
        assertTrue(device.screenText().contains("接单状态\n  可接单"));
        assertEquals("1", listing().getString("tStatus"));
        device.tap("rl_my_homepage");
        assertTrue(device.screenText().contains("ID：" + user.getString("userID") + "\n  在线"));
        device.back();
        device.tap("rl_my_order_status").tap("tv_status_rest");
        assertTrue(device.screenText().contains("接单状态\n  休息中"));
        assertEquals("3", listing().getString("tStatus"));

        // Both lists come from the seeded data: three clients with their states, and two sales
        // orders, one unpaid and one paid.
        device.tap("rl_my_customer");
        String clients = device.screenText();
        assertTrue(clients, clients.contains("小雨\n  待评价") && clients.contains("阿杰\n  未完成") && clients.contains("晓晓\n  未完成"));
        device.back().tap("rl_my_order_sale");
        String sales = device.screenText();
        assertTrue(sales, sales.contains("下单用户：木木\n  未付款") && sales.contains("下单用户：小雨\n  已付款"));
    }

    @Test
    public void withdrawalToABoundCardLowersTheBalanceAndShowsInItsProgress() throws Exception {
        device.tap("rl_my_income");
        assertTrue(device.screenText().contains("余额\n  104.16\n  昨日\n  13.93\n  累计\n  104.16"));
        device.tap("ll_withdraw_cash").tap("apply_withdrawals_binding_rl").tap("绑定");
        // The confirm number differs from the first only in its last digit (…2234 against …2233),
        // which triggers the mismatch toast before the corrected retype.
        device.type("add_card_cardnumber_et", "6222020200112233").type("add_card_recardnumber_et", "6222020200112234")
                .type("add_card_cardtype_et", "工商银行").tap("add_card_submit_btn");
        assertEquals("两次输入的卡号不一致，请核对后重新输入", device.lastToast());
        device.type("add_card_recardnumber_et", "6222020200112233").tap("add_card_submit_btn");
        assertTrue(device.screenText().contains("尾号2233"));
        device.tap("apply_withdrawals_submit_tv");
        // With no amount typed yet, submitting must not open the confirm dialog.
        assertFalse(device.screenText(), device.screenText().contains("确认提现"));

        // 50 is below the minimum, so the minimum-amount hint shows; the 100 typed next passes it.
        device.type("apply_withdrawals_edittext_et", "50");
        assertTrue(device.screenText().contains("提现起始金额为¥100.00"));
        device.type("apply_withdrawals_edittext_et", "100").tap("apply_withdrawals_submit_tv").tap("确认提现");
        assertEquals(ApplyWithdrawalsProcessActivity.class, device.current().getClass());
        assertTrue(device.screenText().contains("￥100\n  ￥0\n  **** **** **** 2233"));
        // Two backs return to the income page, where the balance has dropped from 104.16 to 104.16
        // − 100 = 4.16.
        device.back().back();
        assertTrue(device.screenText().contains("余额\n  4.16"));

        device.back().tap("rl_my_listener_setting").tap("ll_withdraw_type").tap("已绑定").tap("解除绑定").tap("取消绑定");
        // Unbinding from the listener settings must leave the backend's payoutCards array empty.
        assertTrue(server.store().getJSONArray("payoutCards").isEmpty());
    }

    @Test
    public void joiningAndLeavingTheGrowthPlanChangesTheStateShown() throws Exception {
        assertTrue(device.screenText().contains("成长计划\n  未加入"));
        device.tap("main_server_growth_plan_rl").tap("立即加入").tap("确认加入");
        // vipJHS is read from the live user object: 1 after joining and 0 after leaving.
        assertEquals("1", user.getString("vipJHS"));
        device.back();
        assertTrue(device.screenText().contains("成长计划\n  推广计划"));

        device.tap("main_server_growth_plan_rl").tap("退出").tap("退出");
        assertEquals("0", user.getString("vipJHS"));
        // A value the UI never sets is written straight into the store. Joining again must leave
        // it at 5, which shows that joining keeps an existing vipJHS rather than resetting it.
        user.put("vipJHS", "5");
        device.tap("立即加入").tap("确认加入");
        assertEquals("5", user.getString("vipJHS"));
    }
}
