/*
 * Checks My orders with orders added straight into the server's store before each test taps
 * through. The helpers order() and OrderRoutes.markPaid create the states. tab() and rows() tap a
 * tab, then read each row of that pager page as "goods state". page() and rows() are static so
 * that MyServicesTest reads its pager the same way. Paying, cancelling, buying again and deleting
 * are then checked against both the rows and the store.
 */
package com.prilavia.academy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;
import com.prilavia.academy.activity.ProductOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;
import standin.backend.OrderRoutes;

/** My orders: the four tabs by the orders' states, pay, cancel, buy again, delete, and the to-pay badge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyOrdersTest extends AppTestBase {

    private Device device;
    /**
     * The first user in the server's map, whose orders the tests add.
     */
    private JSONObject user;

    @Before
    public void launch() throws Exception {
        // A bound phone keeps the order screens from stopping at the bind step.
        server.store().getJSONObject("newUser").put("mobileAuthStatus", "1");
        device = new Device().launch();
        user = server.users().values().iterator().next();
    }

    @Test
    public void ordersListedByStateAndPaidFromTheList() throws Exception {
        // Only the first order is paid and the third is cancelled by its status, so the My tab
        // badge counts one order to pay.
        OrderRoutes.markPaid(server.store(), order("20001", "2000102", "通话咨询", "2990"), user);
        order("20001", "2000101", "文字语音咨询", "1990");
        order("20002", "2000201", "文字倾诉", "1500").put("status", OrderRoutes.CANCELLED);
        device.tap("main_tab_my").tap("好的");
        assertEquals("1", ((TextView) device.current().findViewById(R.id.main_my_ordercount_tv)).getText().toString());
        device.tap("ll_my_order");
        // The All tab lists all three orders, and each of the other tabs holds exactly one.
        assertTrue(tab(0).contains("文字倾诉") && tab(0).contains("文字语音咨询") && tab(0).contains("通话咨询"));
        assertEquals("文字语音咨询 待付款", tab(1));
        assertEquals("通话咨询 已付款", tab(2));
        assertEquals("文字倾诉 已取消", tab(3));

        device.tap("去支付");
        // A new order's countdown starts with 29 minutes left.
        assertTrue(device.screenText().contains("支付剩余时间  00 : 29"));
        device.tap("product_order_pay_btn").back();
        // After paying from the list, the to-pay tab is empty and the order is listed as paid. The
        // user's prilaviaGold then reads "3010".
        assertEquals("", tab(1));
        assertTrue(tab(2).contains("文字语音咨询 已付款"));
        assertEquals("3010", user.getString("prilaviaGold"));
    }

    @Test
    public void cancelBuyAgainAndDeleteAnOverdueOrder() throws Exception {
        order("20001", "2000101", "文字语音咨询", "1990");
        // Created 31 minutes ago, this order is past the payment window that the countdown shows,
        // so only it gets a delete icon.
        order("20001", "2000102", "通话咨询", "2990").put("created", System.currentTimeMillis() - 31 * 60 * 1000);
        device.tap("main_tab_my").tap("好的").tap("ll_my_order");

        // The first "取消" tap cancels the order that can still be paid, and "取消订单" confirms it.
        device.tap("取消").tap("取消订单");
        assertEquals("订单已取消", device.lastToast());
        assertEquals("文字语音咨询 已取消", tab(3));
        // Buying again creates a third order in the store for the same seller and opens
        // ProductOrderActivity.
        device.tap("再次购买");
        assertEquals(ProductOrderActivity.class, device.current().getClass());
        assertEquals("20001", server.store().getJSONArray("orders").getJSONObject(2).getString("sellerID"));
        device.back();

        // Taps the All tab first, so visible() reads the rows of page 0.
        tab(0);
        // Clicks every visible delete icon. Only the overdue order has one, so a single
        // confirmation follows.
        for (View delete : visible(R.id.iv_order_delete)) {
            delete.performClick();
        }
        device.tap("删除订单");
        assertEquals("删除成功", device.lastToast());
        assertFalse(tab(0).contains("通话咨询"));
        // Deleting marks the order for this user only: it stays in the store with the user's ID
        // added to deletedBy.
        assertTrue(server.store().getJSONArray("orders").getJSONObject(1).getJSONArray("deletedBy").contains(user.getString("userID")));
    }

    /**
     * Reads only the rows of page 0 that are laid out now, and keeps the ones whose view with the
     * given id is visible.
     */
    private List<View> visible(int id) {
        List<View> found = new ArrayList<>();
        ViewGroup list = page(device, 0).getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view.getVisibility() == View.VISIBLE) {
                found.add(view);
            }
        }
        return found;
    }

    /** The page at index of the pager in front (My orders, My services). */
    static Fragment page(Device device, int index) {
        ViewPager pager = device.current().findViewById(R.id.viewPager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    /** Each order of a tab of My orders, chosen, as "goods state". */
    private String tab(int index) throws Exception {
        return rows(device, new String[]{"tv_order_all", "tv_order_wait_pay", "tv_order_already_pay", "tv_order_cancel"}[index], index);
    }

    /** Each row of the page at index, after a tap on its tab, as "goods state" (My orders, My services). */
    static String rows(Device device, String tab, int index) throws Exception {
        device.tap(tab);
        ViewGroup list = page(device, index).getView().findViewById(R.id.recyclerView);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(i > 0 ? "\n" : "").append(((TextView) row.findViewById(R.id.tv_order_title)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.tv_my_order_status)).getText());
        }
        return out.toString();
    }

    /**
     * Adds an unpaid SERVICE order from the given seller, with payable and payment both equal to
     * the price in cents.
     */
    private JSONObject order(String seller, String goodsId, String name, String price) {
        JSONObject fields = new JSONObject();
        fields.put("sellerID", seller);
        fields.put("servantName", "林老师");
        fields.put("goodsId", goodsId);
        fields.put("goodsName", name);
        fields.put("payable", price);
        fields.put("payment", price);
        return OrderRoutes.addOrder(server.store(), user, OrderRoutes.SERVICE, fields);
    }
}
