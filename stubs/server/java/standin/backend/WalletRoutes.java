package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The backend stand-in's VIP and wallet routes: the VIP plans and their orders, a VIP's free
 * minutes, the coin and bean packages and the bean top-up orders, the records of what was paid
 * with coins or beans, the redeem codes and the share text. Orders and payments are OrderRoutes'.
 *
 * <p>Store (seed.json): "vipGoods" the VIP plans [{id, gName, gPrice, oldPrice, status, gRelease,
 * baoyue ("1" monthly, paid by Alipay's app), msg (a second line: the double card), days, minutes
 * (free minutes it gives)}]; "coinGoods" and "beanGoods" the top-up packages [{id, gName, gPrice}]
 * (coin goods "300" is the entry for any number of coins); "redeemCodes" [{code, msg, data {vip: a
 * plan's id | goods: a course's id}, usedBy}]; "shareText". On the user: `vipJHC` "1" a VIP,
 * `vipEnd` (millis) the end of the membership, `vipFreeTime` its free minutes.
 */
class WalletRoutes {

    static void addTo(BackendServer server) {
        OrderRoutes.GOODS.put("1", (store, seller, id) -> rmbGoods(store, id));
        OrderRoutes.PAID_ACTIONS.put(OrderRoutes.VIP, (store, order, user) ->
                makeVip(user, OrderRoutes.find(store.getJSONArray("vipGoods"), "id", order.getString("goodsId"))));
        OrderRoutes.PAID_ACTIONS.put(OrderRoutes.BEAN_TOPUP, (store, order, user) ->
                OrderRoutes.addTo(user, "otayonii", OrderRoutes.cents(order.getString("payment"))));

        server.route("/owner/goods/goodsVipJHList", r -> vipPlans(server.store(), r.user));
        server.route("/owner/order/addVipServiceOrder", r -> addVipOrder(server.store(), r));
        server.route("/owner/order/getVipFreeListAll", r -> freeMinutes(server.store(), r.user));
        server.route("/owner/goods/coinList", r -> packages(server.store(), "coinGoods"));
        server.route("/owner/goods/beanList", r -> packages(server.store(), "beanGoods"));
        server.route("/owner/order/addImazamoxOrder", r -> addBeanOrder(server.store(), r));
        server.route("/owner/account/getUserPurseDetail", r -> BackendServer.page(records(server.store(), r.user), r));
        server.route("/outer/conf/convertCode", r -> redeem(server.store(), r));
        server.route("/outer/conf/getShare", r -> server.store().getString("shareText"));
    }

    // ---- VIP

    /** The goods paid in money by id: a VIP plan on sale, or a coin or bean package. */
    private static JSONObject rmbGoods(JSONObject store, String id) {
        JSONObject plan = OrderRoutes.find(store.getJSONArray("vipGoods"), "id", id);
        if (plan != null) {
            return OrderRoutes.onSale(plan) ? plan : null;
        }
        JSONObject coins = OrderRoutes.find(store.getJSONArray("coinGoods"), "id", id);
        return coins != null ? coins : OrderRoutes.find(store.getJSONArray("beanGoods"), "id", id);
    }

    static boolean isVip(JSONObject user) {
        return "1".equals(user.getString("vipJHC"));
    }

    /** Makes the user a VIP for the plan's days (from the end of a membership still running) and adds its free minutes. */
    static void makeVip(JSONObject user, JSONObject plan) {
        long from = isVip(user) ? Math.max(user.getLongValue("vipEnd"), System.currentTimeMillis()) : System.currentTimeMillis();
        user.put("vipJHC", "1");
        user.put("vipEnd", from + plan.getIntValue("days") * 24L * 3600 * 1000);
        OrderRoutes.addTo(user, "vipFreeTime", plan.getIntValue("minutes"));
    }

    /** The free minutes left and the day the membership ends, for a VIP. */
    private static JSONObject vipInfo(JSONObject user) {
        JSONObject info = new JSONObject();
        info.put("rMinute", user.getString("vipFreeTime"));
        info.put("toDay", new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.getLongValue("vipEnd"))));
        return info;
    }

    /** The plans on sale, and for a VIP what is left of the membership. */
    private static Object vipPlans(JSONObject store, JSONObject user) {
        JSONArray plans = new JSONArray();
        JSONArray all = store.getJSONArray("vipGoods");
        for (int i = 0; i < all.size(); i++) {
            if (OrderRoutes.onSale(all.getJSONObject(i))) {
                plans.add(all.getJSONObject(i));
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("gList", plans);
        if (isVip(user)) {
            answer.put("vipInfo", vipInfo(user));
        }
        return answer;
    }

    /** An order to pay for a VIP plan, paid in money (Alipay, WeChat; a monthly plan by Alipay's app). */
    private static Object addVipOrder(JSONObject store, BackendServer.Request r) {
        JSONObject plan = OrderRoutes.find(store.getJSONArray("vipGoods"), "id", r.param("goodsID", ""));
        if (plan == null || !OrderRoutes.onSale(plan)) {
            return new BackendServer.Envelope(2344, null);
        }
        JSONObject fields = new JSONObject();
        fields.put("goodsId", plan.getString("id"));
        fields.put("goodsName", plan.getString("gName"));
        fields.put("servantName", "VIP会员");
        fields.put("pic", "");
        fields.put("payable", plan.getString("gPrice"));
        fields.put("payment", plan.getString("gPrice"));
        fields.put("isBaoyue", plan.getString("baoyue"));
        JSONArray type = new JSONArray(), time = new JSONArray();
        type.add(plan.getString("days") + "天会员 + " + plan.getString("minutes") + "分钟免费通话");
        time.add(plan.getString("days") + "天");
        fields.put("goodsType", type);
        fields.put("goodsTime", time);
        JSONObject order = OrderRoutes.addOrder(store, r.user, OrderRoutes.VIP, fields);
        JSONObject answer = (JSONObject) order.clone();
        answer.put("realPrice", order.getString("payment"));
        answer.put("baoyue", plan.getString("baoyue"));
        return answer;
    }

    /** What is left of the membership, and the user's orders on a VIP's free minutes, newest first. */
    private static Object freeMinutes(JSONObject store, JSONObject user) {
        JSONArray list = new JSONArray();
        JSONArray orders = store.getJSONArray("orders");
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject order = OrderRoutes.refresh(orders.getJSONObject(i));
            if (user.getString("userID").equals(order.getString("userID"))
                    && OrderRoutes.VIP_FREE_GOODS.equals(order.getString("goodsId"))) {
                JSONObject item = new JSONObject();
                item.put("orderID", order.getString("orderID"));
                item.put("orderNO", order.getString("orderNum"));
                item.put("createTime", order.getString("createTime"));
                item.put("uName", order.getString("servantName"));
                item.put("pic", order.getString("pic"));
                item.put("goodsTime", String.join("+", order.getJSONArray("goodsTime").toJavaList(String.class)));
                String status = order.getString("status");
                item.put("status", OrderRoutes.PAID.equals(status) ? "已使用" : OrderRoutes.TO_PAY.equals(status) ? "待使用"
                        : OrderRoutes.CANCELLED.equals(status) ? "已取消" : "已过期");
                list.add(item);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("summery", isVip(user) ? vipInfo(user) : new JSONObject());
        answer.put("list", list);
        return answer;
    }

    // ---- top-ups

    private static Object packages(JSONObject store, String key) {
        JSONObject answer = new JSONObject();
        answer.put("goods", store.getJSONArray(key));
        JSONArray methods = new JSONArray();
        methods.add("wx");
        methods.add("ali");
        answer.put("payMethod", methods);
        return answer;
    }

    /** A top-up order for a bean package, to pay by WeChat or Alipay; paid, it adds the package's price in beans. */
    private static Object addBeanOrder(JSONObject store, BackendServer.Request r) {
        JSONObject goods = OrderRoutes.find(store.getJSONArray("beanGoods"), "id", r.param("goodsID", ""));
        if (goods == null) {
            return new BackendServer.Envelope(2344, null);
        }
        JSONObject fields = new JSONObject();
        fields.put("goodsId", goods.getString("id"));
        fields.put("goodsName", "情豆充值");
        fields.put("payable", goods.getString("gPrice"));
        fields.put("payment", goods.getString("gPrice"));
        JSONObject order = OrderRoutes.addOrder(store, r.user, OrderRoutes.BEAN_TOPUP, fields);
        JSONObject answer = (JSONObject) order.clone();
        answer.put("realPrice", order.getString("payment"));
        return answer;
    }

    // ---- records

    /**
     * What was booked against the user's coins (type "1") and beans (type "2"), newest first: paid
     * top-ups in, payments with coins ("1") or beans ("5") out (not those on a VIP's free minutes).
     */
    private static List<Object> records(JSONObject store, JSONObject user) {
        List<Object> records = new ArrayList<>();
        JSONArray orders = store.getJSONArray("orders");
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject order = orders.getJSONObject(i);
            String kind = order.getString("kind");
            String paidWith = order.getString("payedMth");
            boolean topUp = OrderRoutes.COIN_TOPUP.equals(kind) || OrderRoutes.BEAN_TOPUP.equals(kind);
            if (!user.getString("userID").equals(order.getString("userID")) || !OrderRoutes.PAID.equals(order.getString("status"))
                    || !topUp && !"1".equals(paidWith) && !"5".equals(paidWith)
                    || OrderRoutes.VIP_FREE_GOODS.equals(order.getString("goodsId"))) {
                continue;
            }
            JSONObject record = new JSONObject();
            record.put("title", order.getString("goodsName"));
            record.put("time", order.getString("payTime"));
            record.put("type", OrderRoutes.COIN_TOPUP.equals(kind) || !topUp && "1".equals(paidWith) ? "1" : "2");
            record.put("moneyType", topUp ? "+" : "-");
            record.put("money", order.getString("payment"));
            records.add(record);
        }
        return records;
    }

    // ---- redeem codes

    /**
     * Redeems a seeded code once: its message, and what its data gives (a VIP plan, a course);
     * a code used already or unknown gets only a message.
     */
    private static synchronized Object redeem(JSONObject store, BackendServer.Request r) {
        JSONObject answer = new JSONObject();
        JSONObject code = OrderRoutes.find(store.getJSONArray("redeemCodes"), "code", r.param("number", ""));
        if (r.user == null) {
            answer.put("msg", "请先登录");
        } else if (code == null) {
            answer.put("msg", "兑换码无效，请核对后重新输入");
        } else if (code.getString("usedBy") != null) {
            answer.put("msg", "该兑换码已被使用");
        } else {
            JSONObject data = code.getJSONObject("data");
            if (data.containsKey("vip")) {
                makeVip(r.user, OrderRoutes.find(store.getJSONArray("vipGoods"), "id", data.getString("vip")));
            }
            if (data.containsKey("goods")) {
                LessonRoutes.makeBought(store, r.user.getString("userID"), data.getString("goods"));
            }
            code.put("usedBy", r.user.getString("userID"));
            answer.put("msg", code.getString("msg"));
            answer.put("data", data);
        }
        return answer;
    }
}
