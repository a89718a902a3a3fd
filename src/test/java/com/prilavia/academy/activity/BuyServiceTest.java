/*
 * Buys a counsellor's goods from the chat goods list and checks the server's user, order and
 * service records. openGoods sets a bound phone plus any extra user fields before launching into
 * the chat with the list open. The tests cover paying with coins, too few coins, Alipay, the VIP
 * discount and free minutes, and a price or release change made on the server mid-flow. Stored
 * amounts are a hundred times the amounts shown.
 */
package com.prilavia.academy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestBase;
import standin.Device;

/** Buying a counsellor's service in a chat: the goods list, the order, and its payment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyServiceTest extends AppTestBase {

    /**
     * Set by openGoods; each test calls it first, because the device is not created anywhere else.
     */
    private Device device;

    /** A new user with a bound phone (and these fields) in a chat with 林老师, the goods list open. */
    private void openGoods(String... userFields) throws Exception {
        JSONObject newUser = server.store().getJSONObject("newUser");
        newUser.put("mobileAuthStatus", "1");
        // userFields holds alternating name and value pairs. An odd count would throw on the last
        // name.
        for (int i = 0; i < userFields.length; i += 2) {
            newUser.put(userFields[i], userFields[i + 1]);
        }
        // Launch happens after the user fields are set, so the app loads them on start.
        device = new Device().launch().tap("林老师").tap("message_item_talker_ljxd_btn");
    }

    private JSONObject user() {
        return server.users().values().iterator().next();
    }

    private JSONArray orders() {
        return server.store().getJSONArray("orders");
    }

    @Test
    public void serviceBoughtWithCoins() throws Exception {
        openGoods();
        device.tap("通话咨询").tap("chat_goodslist_ljxd_btn");
        assertTrue(device.screenText().contains("通话：30分钟"));
        device.tap("product_order_pay_btn");

        assertEquals(ChargeSuccessActivity.class, device.current().getClass());
        assertTrue(device.screenText().contains("订单金额：29.9百合币"));
        // The coins drop from 5000 to 2010, a charge of 2990 that is shown as 29.9.
        assertEquals("2010", user().getString("prilaviaGold"));
        assertEquals("5", orders().getJSONObject(0).getString("status"));
        assertEquals("20001", server.store().getJSONArray("services").getJSONObject(0).getString("serviceID"));
    }

    @Test
    public void tooFewCoinsLeadToTheWallet() throws Exception {
        openGoods();
        device.tap("三天陪伴套餐").tap("chat_goodslist_ljxd_btn");
        assertTrue(device.screenText().contains("文字语音+通话：3天+30分钟"));
        device.tap("product_order_pay_btn").tap("去充值");

        assertEquals(MyWalletActivity.class, device.current().getClass());
        // The wallet shows the unchanged 5000 as 50.00.
        assertTrue(device.screenText().contains("50.00"));
        assertEquals("1", orders().getJSONObject(0).getString("status"));
    }

    @Test
    public void alipayEndsUnpaidThroughACoinTopUp() throws Exception {
        openGoods();
        device.tap("通话咨询").tap("chat_goodslist_ljxd_btn").tap("product_order_pay_alipay_rl").tap("product_order_pay_btn");

        assertEquals("支付失败", device.lastToast());
        assertEquals("1", orders().getJSONObject(0).getString("status"));
        // The Alipay path creates a second order: a kind-4 top-up for the same 2990. Both it and
        // the goods order stay at status 1.
        JSONObject topUp = orders().getJSONObject(1);
        assertEquals("4", topUp.getString("kind"));
        assertEquals("2990", topUp.getString("payment"));
        assertEquals("1", topUp.getString("status"));
        // The coins are unchanged, because neither order was paid.
        assertEquals("5000", user().getString("prilaviaGold"));
    }

    @Test
    public void aVipGetsTheDiscountAndPaysFreeGoodsWithItsMinutes() throws Exception {
        openGoods("vipJHC", "1", "vipFreeTime", "20");
        device.tap("通话咨询").tap("chat_goodslist_ljxd_btn");
        assertTrue(device.screenText().contains("VIP会员折扣（月卡8折）："));
        // An 80% discount on 2990 gives 2392, which is already stored on the order before payment.
        assertEquals("2392", orders().getJSONObject(0).getString("payment"));

        // A raw back-key event, rather than back(), brings up the leave prompt that the next tap
        // answers.
        device.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        device.tap("离开").tap("message_item_talker_ljxd_btn").tap("chat_goodslist_ljxd_btn");
        assertTrue(device.screenText().contains("20分钟"));
        device.tap("vip_product_order_pay_btn");

        assertEquals(ChargeSuccessActivity.class, device.current().getClass());
        // The free minutes fall from 20 to 5 while the coins stay at 5000, so these goods were
        // paid from the minutes alone.
        assertEquals("5", user().getString("vipFreeTime"));
        assertEquals("5000", user().getString("prilaviaGold"));
    }

    @Test
    public void changedPriceIsOrderedAtTheNewPriceAndOfflineGoodsAreRefused() throws Exception {
        openGoods();
        JSONObject goods = server.store().getJSONObject("goods").getJSONObject("20001").getJSONArray("th").getJSONObject(0);
        // The server's price changes from 2990 to 3490 after the list has opened, so the order
        // step shows the change as 29.9 to 34.9.
        goods.put("gPrice", "3490");
        device.tap("通话咨询").tap("chat_goodslist_ljxd_btn");
        assertTrue(device.screenText().contains("此服务商品的价格已由29.9星光币变为34.9星光币，是否立即下单？"));
        device.tap("立即下单");
        // Accepting the prompt orders at the new price.
        assertEquals("3490", orders().getJSONObject(0).getString("payable"));

        // Setting the release flag to 0 takes the goods offline on the server between ordering and
        // paying, so payment goes to the fail screen and the order stays unpaid.
        goods.put("gRelease", "0");
        device.tap("product_order_pay_btn");
        assertEquals(ChargeFailActivity.class, device.current().getClass());
        assertEquals("1", orders().getJSONObject(0).getString("status"));
    }
}
