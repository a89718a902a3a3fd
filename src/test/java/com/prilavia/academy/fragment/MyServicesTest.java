/*
 * Checks My services using paid orders. buy() adds an order, marks it paid, and returns the last
 * service in the store, the one the payment made. Changing wordsEnd on that service moves it
 * between states. The rows are read through MyOrdersTest's page() and rows(), with the service
 * tabs' radio buttons.
 */
package com.prilavia.academy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;
import com.prilavia.academy.activity.ChatActivity;
import com.prilavia.academy.activity.ServiceDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;
import standin.backend.OrderRoutes;

/** My services: the four tabs by the services' states, the detail with the time left, chat, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyServicesTest extends AppTestBase {

    private Device device;
    private JSONObject user;

    @Before
    public void launch() throws Exception {
        // A bound phone keeps the services screens from stopping at the bind step.
        server.store().getJSONObject("newUser").put("mobileAuthStatus", "1");
        device = new Device().launch();
        user = server.users().values().iterator().next();
    }

    @Test
    public void servicesListedByStateWithTheirDetail() throws Exception {
        buy("2000103", "三天陪伴套餐", "9900");
        // A wordsEnd one second in the past moves the text service to waiting for evaluation,
        // while the package stays unfinished.
        buy("2000101", "文字语音咨询", "1990").put("wordsEnd", System.currentTimeMillis() - 1000);
        device.tap("main_tab_my").tap("好的").tap("rl_my_service");
        // The All tab lists the later-bought service first.
        assertEquals("文字语音咨询 待评价\n三天陪伴套餐 未完成", tab(0));
        assertEquals("三天陪伴套餐 未完成", tab(1));
        assertEquals("文字语音咨询 待评价", tab(2));
        // No service has been evaluated, so the last tab is empty.
        assertEquals("", tab(3));

        device.tap("三天陪伴套餐");
        assertEquals(ServiceDetailActivity.class, device.current().getClass());
        String detail = device.screenText();
        // The package's price of 9900 cents is shown as 99 gold.
        assertTrue(detail.contains("林老师") && detail.contains("未完成") && detail.contains("99金币"));
        // The package's text and voice time of 4320 minutes is three days, 3 × 24 × 60, and its
        // call time is 30 minutes.
        assertTrue(detail.contains("文字语音：4320分钟\n通话：30分钟"));
        device.tap("继续咨询");
        assertEquals(ChatActivity.class, device.current().getClass());
        // "继续咨询" opens the chat with the seller of the order, "20001".
        assertEquals("20001", device.current().getIntent().getStringExtra("chat_other_user_id"));
    }

    @Test
    public void anOverdueServiceIsDeleted() throws Exception {
        // A wordsEnd eight days before now makes the service old enough to show its delete icon.
        buy("2000101", "文字语音咨询", "1990").put("wordsEnd", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        device.tap("main_tab_my").tap("好的").tap("rl_my_service");
        ViewGroup list = MyOrdersTest.page(device, 0).getView().findViewById(R.id.recyclerView);
        list.getChildAt(0).findViewById(R.id.iv_order_delete).performClick();
        device.tap("删除服务");
        assertEquals("删除成功", device.lastToast());
        assertEquals("", tab(0));
        // Deleting adds the user's ID to the service's deletedBy, and the service stays in the
        // store.
        assertTrue(server.store().getJSONArray("services").getJSONObject(0).getJSONArray("deletedBy").contains(user.getString("userID")));
    }

    /** A paid order of the counsellor's goods, and the service it made. */
    private JSONObject buy(String goodsId, String name, String price) {
        JSONObject fields = new JSONObject();
        fields.put("sellerID", "20001");
        fields.put("servantName", "林老师");
        fields.put("goodsId", goodsId);
        fields.put("goodsName", name);
        fields.put("payable", price);
        fields.put("payment", price);
        OrderRoutes.markPaid(server.store(), OrderRoutes.addOrder(server.store(), user, OrderRoutes.SERVICE, fields), user);
        return server.store().getJSONArray("services").getJSONObject(server.store().getJSONArray("services").size() - 1);
    }

    /** Each service of a tab of My services, chosen, as "goods state". */
    private String tab(int index) throws Exception {
        return MyOrdersTest.rows(device, new String[]{"service_all_rb", "service_notFinish_rb", "service_beEvaluated_rb", "service_Evaluated_rb"}[index], index);
    }
}
