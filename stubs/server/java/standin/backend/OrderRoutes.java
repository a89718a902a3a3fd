/*
 * Keeps orders, services and reviews in the shared store and carries an order from creation to its
 * effect. addOrder appends an order to pay, numbered from the orders' size. checkOrder and
 * updateOrderGoods compare that order with the price given by the GOODS finder for its
 * settlementType. pay takes the payment off a balance held on the user object, then markPaid runs
 * the PAID_ACTIONS entry for the order's kind. addTo must run first, because addServiceOrder looks
 * up GOODS "2" without a null check. Orders still to pay become overdue only when refresh next
 * reads them past PAY_WINDOW.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The commerce core of the backend stand-in: the counsellors' goods, the orders, their payment,
 * and what a paid order makes (a service bought from a counsellor, kept in "services", and its
 * review). Amounts are in cents, as the app sends and shows them (formatPercent).
 *
 * <p>Store (seed.json): "goods" maps a counsellor's id (the `listeners` tID) to its groups
 * free / yw_th / th / yw, each a list of goods {id, userID, gName, gType, status ("2" reviewed),
 * gRelease ("1" online), gPrice, oldPrice, gInfo [{uType yw|th, uPrice, uSeconds}]}; the "free"
 * goods (id "50") are a VIP's free minutes. "orders" holds every order: {orderID, orderNum, userID,
 * userName, kind, settlementType, sellerID, servantName, pic, goodsId, goodsName, goodsType [..],
 * goodsTime [..], goodsPrice, payable, payment, status, goodsStatus, createTime, created, payTime,
 * payedMth, deletedBy [..]}. The user's balances live on the user object: coins `prilaviaGold`,
 * beans `otayonii` (cents), a VIP's free minutes `vipFreeTime`.
 *
 * <p>API for the other order kinds (issues 14, 15, 16), each one line in their own routes class:
 * <ul>
 * <li>{@code OrderRoutes.PAID_ACTIONS.put(OrderRoutes.VIP, (store, order, user) -> ...)}: what a paid order
 * of that kind does (VIP made, course bought…); called once, when the order becomes paid.</li>
 * <li>{@code OrderRoutes.GOODS.put("3", (store, sellerID, goodsID) -> ...)}: the goods on sale of a
 * settlementType ("1" RMB: VIP plans, "2" coins: a counsellor's goods, "3" beans: lessons) as a
 * JSONObject with at least its current price "gPrice", or null when offline or unknown; checkGoods,
 * checkOrder, updateOrderGoods and orderPay read it.</li>
 * <li>{@code OrderRoutes.addOrder(store, user, kind, fields)}: stores a new order to pay, made of the
 * fields given (goodsId, goodsName, payable, payment, sellerID…), and returns it.</li>
 * </ul>
 */
public class OrderRoutes {

    /** Order kinds. */
    public static final String VIP = "1", SERVICE = "2", LESSON = "3", COIN_TOPUP = "4", BEAN_TOPUP = "5";
    /** Order states as the app reads them. */
    public static final String TO_PAY = "1", CANCELLED = "4", PAID = "5", OVERDUE = "7";
    /** The goods id of a VIP's free minutes, and of a top-up of any number of coins. */
    static final String VIP_FREE_GOODS = "50", COINS_GOODS = "300";
    /** Seconds an order waits for payment. */
    static final long PAY_WINDOW = 30 * 60;

    public interface PaidAction {
        void paid(JSONObject store, JSONObject order, JSONObject user);
    }

    public interface GoodsFinder {
        JSONObject find(JSONObject store, String sellerID, String goodsID);
    }

    /** What a paid order does, by kind. */
    public static final Map<String, PaidAction> PAID_ACTIONS = new HashMap<>();
    /** The goods on sale, by settlementType. */
    public static final Map<String, GoodsFinder> GOODS = new HashMap<>();

    static void addTo(BackendServer server) {
        GOODS.put("2", (store, seller, id) -> {
            JSONObject goods = goodsOf(store, seller, id);
            return goods != null && onSale(goods) ? goods : null;
        });
        PAID_ACTIONS.put(SERVICE, OrderRoutes::makeService);
        PAID_ACTIONS.put(COIN_TOPUP, (store, order, user) -> addTo(user, "prilaviaGold", cents(order.getString("payment"))));

        server.route("/member/goods/goodslist", r -> goodsList(server.store(), r.param("puserID", "")));
        server.route("/owner/order/checkGoods", r -> checkGoods(server.store(), r));
        server.route("/owner/order/addQSOrder", r -> addServiceOrder(server.store(), r, false));
        server.route("/owner/order/addVipJHOrder", r -> addServiceOrder(server.store(), r, true));
        server.route("/owner/order/addPrilaviaGoldOrder", r -> addCoinOrder(server.store(), r));
        server.route("/owner/order/orderDetail", r -> detail(order(server.store(), r), r.user));
        server.route("/owner/order/checkOrder", r -> checkOrder(server.store(), order(server.store(), r)));
        server.route("/owner/order/updateOrderGoods", r -> updateOrderGoods(server.store(), order(server.store(), r), r.user));
        server.route("/owner/order/cancelPaymentOrder", r -> cancel(server.store(), order(server.store(), r)));
        server.route("/owner/order/deletePaymentOrder", r -> delete(server.store(), r));
        server.route("/owner/payment/orderPay", r -> pay(server.store(), r));
        server.route("/owner/account/getUserAccount", r -> account(r.user));
        String[] orderLists = {"allOrderList", "needPaymentOrderList", "finishPaymentOrderList", "cancelPaymentOrderList"};
        for (int i = 0; i < orderLists.length; i++) {
            final int tab = i;
            server.route("/owner/order/" + orderLists[i], r -> myOrders(server.store(), r, tab));
        }
        String[] serviceLists = {"userServiceList", "userUnfinishedServiceList", "userFinishedServiceList", "userJudgeServiceList"};
        for (int i = 0; i < serviceLists.length; i++) {
            final int tab = i;
            server.route("/owner/order/" + serviceLists[i], r -> myServices(server.store(), r, tab));
        }
        server.route("/owner/order/userServiceDetail", r -> serviceDetail(server.store(), r));
        server.route("/outer/judge/tagListByStar", r -> judgeTags(server.store(), r));
        server.route("/owner/judge/userJudge", r -> judge(server.store(), r));
    }

    // ---- goods

    static boolean onSale(JSONObject goods) {
        return "2".equals(goods.getString("status")) && "1".equals(goods.getString("gRelease"));
    }

    /** A counsellor's goods of any state, by id, or null. */
    public static JSONObject goodsOf(JSONObject store, String sellerID, String goodsID) {
        JSONObject groups = store.getJSONObject("goods") == null ? null : store.getJSONObject("goods").getJSONObject(sellerID);
        for (String group : groups == null ? new String[0] : new String[]{"free", "yw_th", "th", "yw"}) {
            JSONArray list = groups.getJSONArray(group);
            for (int i = 0; list != null && i < list.size(); i++) {
                if (list.getJSONObject(i).getString("id").equals(goodsID)) {
                    return list.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The counsellor's goods on sale, by group; no groups when it has none. */
    private static Object goodsList(JSONObject store, String sellerID) {
        JSONObject groups = store.getJSONObject("goods").getJSONObject(sellerID);
        JSONObject answer = new JSONObject(true);
        for (String group : groups == null ? new String[0] : new String[]{"free", "yw_th", "th", "yw"}) {
            JSONArray onSale = new JSONArray();
            JSONArray list = groups.getJSONArray(group);
            for (int i = 0; list != null && i < list.size(); i++) {
                if (onSale(list.getJSONObject(i))) {
                    onSale.add(list.getJSONObject(i));
                }
            }
            answer.put(group, onSale);
        }
        return answer;
    }

    /** 2344 when the goods are not on sale, 2342 with both prices when the price seen is not the price. */
    private static Object checkGoods(JSONObject store, BackendServer.Request r) {
        GoodsFinder finder = GOODS.get(r.param("settlementType", "2"));
        JSONObject goods = finder == null ? null : finder.find(store, r.param("sellerID", ""), r.param("goodsID", ""));
        if (goods == null) {
            return check("2344", "商品已下线");
        }
        if (cents(goods.getString("gPrice")) != cents(r.param("realPrice", "0"))) {
            JSONObject answer = check("2342", "商品价格已变更");
            answer.put("oldPrice", r.param("realPrice", "0"));
            answer.put("newPrice", goods.getString("gPrice"));
            return answer;
        }
        return check("200", "ok");
    }

    private static JSONObject check(String code, String message) {
        JSONObject answer = new JSONObject();
        answer.put("sCode", code);
        answer.put("sMsg", message);
        return answer;
    }

    // ---- orders

    /** Stores a new order to pay of this kind, made of the fields given, and returns it. */
    public static synchronized JSONObject addOrder(JSONObject store, JSONObject user, String kind, JSONObject fields) {
        JSONArray orders = store.getJSONArray("orders");
        JSONObject order = new JSONObject();
        String id = String.valueOf(70001 + orders.size());
        long now = System.currentTimeMillis();
        order.put("orderID", id);
        order.put("orderNum", new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + id);
        order.put("userID", user.getString("userID"));
        order.put("userName", user.getString("nickName"));
        order.put("kind", kind);
        order.put("settlementType", SERVICE.equals(kind) ? "2" : LESSON.equals(kind) ? "3" : "1");
        order.put("status", TO_PAY);
        order.put("goodsStatus", "1");
        order.put("goodsType", new JSONArray());
        order.put("goodsTime", new JSONArray());
        order.put("createTime", time(now));
        order.put("created", now);
        order.put("deletedBy", new JSONArray());
        order.putAll(fields);
        if (!order.containsKey("goodsPrice")) {
            order.put("goodsPrice", order.getString("payable"));
        }
        orders.add(order);
        return order;
    }

    /** A service order for the counsellor's goods; a VIP's free goods only for a VIP. */
    private static Object addServiceOrder(JSONObject store, BackendServer.Request r, boolean vipFree) {
        String seller = r.param("sID", "");
        JSONObject goods = GOODS.get("2").find(store, seller, r.param("goodsID", ""));
        if (goods == null || vipFree != "free".equals(goods.getString("gType"))) {
            return check("2344", "商品已下线");
        }
        if (vipFree && !"1".equals(r.user.getString("vipJHC"))) {
            return check("2345", "开通VIP会员后才能使用免费时长");
        }
        JSONObject fields = new JSONObject();
        int price = cents(goods.getString("gPrice"));
        // A VIP pays 80% of a counsellor's price.
        int payment = "1".equals(r.user.getString("vipJHC")) ? price * 8 / 10 : price;
        fields.put("sellerID", seller);
        fields.put("servantName", listener(store, seller).getString("tName"));
        fields.put("pic", listener(store, seller).getString("tHeadUrl"));
        fields.put("goodsId", goods.getString("id"));
        fields.put("goodsName", goods.getString("gName"));
        fields.put("gType", "yw".equals(goods.getString("gType")) ? "1" : "th".equals(goods.getString("gType")) ? "2" : "3");
        fields.put("payable", String.valueOf(price));
        fields.put("payment", String.valueOf(payment));
        JSONArray parts = goods.getJSONArray("gInfo");
        for (int i = 0; parts != null && i < parts.size(); i++) {
            fields.put("goodsType", append(fields.getJSONArray("goodsType"), partName(parts.getJSONObject(i))));
            fields.put("goodsTime", append(fields.getJSONArray("goodsTime"),
                    duration(parts.getJSONObject(i).getIntValue("uSeconds"),
                            "yw_th".equals(goods.getString("gType")) && "yw".equals(parts.getJSONObject(i).getString("uType")))));
        }
        JSONObject order = addOrder(store, r.user, SERVICE, fields);
        JSONObject answer = check("200", "ok");
        answer.putAll(order);
        answer.put("realPrice", order.getString("payment"));
        return answer;
    }

    /** A top-up of `num` coins (goods 300), or of a coin package that the store's "coinGoods" holds. */
    private static Object addCoinOrder(JSONObject store, BackendServer.Request r) {
        String goodsID = r.param("goodsID", "");
        int price;
        if (COINS_GOODS.equals(goodsID)) {
            price = (int) Math.round(Double.parseDouble(r.param("num", "0")) * 100);
        } else {
            JSONObject goods = find(store.getJSONArray("coinGoods"), "id", goodsID);
            if (goods == null) {
                return null;
            }
            price = cents(goods.getString("gPrice"));
        }
        JSONObject fields = new JSONObject();
        fields.put("goodsId", goodsID);
        fields.put("goodsName", "百合币充值");
        fields.put("payable", String.valueOf(price));
        fields.put("payment", String.valueOf(price));
        JSONObject order = addOrder(store, r.user, COIN_TOPUP, fields);
        JSONObject answer = (JSONObject) order.clone();
        answer.put("realPrice", order.getString("payment"));
        return answer;
    }

    /** The request's order (by orderID or orderId), its state brought up to date; null when unknown. */
    static JSONObject order(JSONObject store, BackendServer.Request r) {
        return refresh(find(store.getJSONArray("orders"), "orderID", r.param("orderID", r.param("orderId", ""))));
    }

    /** An order to pay whose time to pay is over becomes overdue. */
    static JSONObject refresh(JSONObject order) {
        if (order != null && TO_PAY.equals(order.getString("status"))
                && System.currentTimeMillis() - order.getLongValue("created") > PAY_WINDOW * 1000) {
            order.put("status", OVERDUE);
        }
        return order;
    }

    /** The order as OrderDetails reads it; the free minutes are the asking user's. */
    private static Object detail(JSONObject order, JSONObject user) {
        if (order == null) {
            return new BackendServer.Envelope(404, null);
        }
        JSONObject detail = (JSONObject) order.clone();
        detail.put("goodsType", String.join("+", order.getJSONArray("goodsType").toJavaList(String.class)));
        detail.put("goodsTime", String.join("+", order.getJSONArray("goodsTime").toJavaList(String.class)));
        long left = PAY_WINDOW - (System.currentTimeMillis() - order.getLongValue("created")) / 1000;
        detail.put("payEnd", String.valueOf(TO_PAY.equals(order.getString("status")) ? Math.max(0, left) : 0));
        detail.put("vipFreeTime", user.getString("vipFreeTime"));
        if ("1".equals(order.getString("settlementType"))) {
            JSONObject methods = new JSONObject(true);
            methods.put("ali", 1);
            methods.put("wx", 2);
            detail.put("payMethod", methods);
        }
        return detail;
    }

    /** Before paying: 2344 goods offline, 2342 price changed, 2343 no longer to pay, else 200. */
    private static Object checkOrder(JSONObject store, JSONObject order) {
        if (order == null || !TO_PAY.equals(order.getString("status"))) {
            return check("2343", "订单已失效");
        }
        GoodsFinder finder = GOODS.get(order.getString("settlementType"));
        JSONObject goods = finder == null ? null : finder.find(store, order.getString("sellerID"), order.getString("goodsId"));
        if (finder != null && goods == null) {
            return check("2344", "商品已下线");
        }
        if (goods != null && cents(goods.getString("gPrice")) != cents(order.getString("goodsPrice"))) {
            JSONObject answer = check("2342", "商品价格已变更");
            answer.put("oldPrice", order.getString("goodsPrice"));
            answer.put("newPrice", goods.getString("gPrice"));
            return answer;
        }
        return check("200", "ok");
    }

    /** The order priced again from its goods' current price (the VIP discount kept), as orderDetail answers. */
    private static Object updateOrderGoods(JSONObject store, JSONObject order, JSONObject user) {
        GoodsFinder finder = order == null ? null : GOODS.get(order.getString("settlementType"));
        JSONObject goods = finder == null ? null : finder.find(store, order.getString("sellerID"), order.getString("goodsId"));
        if (goods != null && TO_PAY.equals(order.getString("status"))) {
            int old = cents(order.getString("goodsPrice"));
            int price = cents(goods.getString("gPrice"));
            int payment = old == 0 ? price : (int) ((long) cents(order.getString("payment")) * price / old);
            order.put("goodsPrice", String.valueOf(price));
            order.put("payable", String.valueOf(price));
            order.put("payment", String.valueOf(payment));
        }
        return detail(order, user);
    }

    private static Object cancel(JSONObject store, JSONObject order) {
        if (order == null || !TO_PAY.equals(order.getString("status"))) {
            return new BackendServer.Envelope(400, null, "订单已支付或已失效");
        }
        order.put("status", CANCELLED);
        return new BackendServer.Envelope(200, null, "订单已取消");
    }

    /** Hides the order, and the service it made, from the one who deletes it. */
    private static Object delete(JSONObject store, BackendServer.Request r) {
        JSONObject order = order(store, r);
        if (order == null || TO_PAY.equals(order.getString("status"))) {
            return new BackendServer.Envelope(400, null, "待支付的订单不能删除");
        }
        order.getJSONArray("deletedBy").add(r.user.getString("userID"));
        JSONObject service = find(store.getJSONArray("services"), "orderID", order.getString("orderID"));
        if (service != null) {
            service.getJSONArray("deletedBy").add(r.user.getString("userID"));
        }
        return new BackendServer.Envelope(200, null, "删除成功");
    }

    /**
     * Pays the order: "1" coins and "5" beans take its payment off the user's balance (a VIP's free
     * goods: their minutes off the free minutes) and mark it paid, or answer 2101 when short;
     * "10" WeChat, "15" Alipay and "18" Alipay's app answer what the app hands to their SDKs, and
     * the order stays to pay until they confirm it, which their stand-ins never do.
     */
    private static synchronized Object pay(JSONObject store, BackendServer.Request r) {
        JSONObject order = order(store, r);
        String payType = r.param("payType", "");
        JSONObject answer = new JSONObject();
        if (order == null || !order.getString("userID").equals(r.user.getString("userID"))) {
            answer.put("sCode", 404);
            answer.put("sMsg", "订单不存在");
            return answer;
        }
        if (!TO_PAY.equals(order.getString("status"))) {
            answer.put("sCode", 2343);
            answer.put("sMsg", PAID.equals(order.getString("status")) ? "订单已支付" : "订单已失效");
            return answer;
        }
        GoodsFinder finder = GOODS.get(order.getString("settlementType"));
        if (finder != null && finder.find(store, order.getString("sellerID"), order.getString("goodsId")) == null) {
            answer.put("sCode", 2344);
            answer.put("sMsg", "商品已下线");
            return answer;
        }
        order.put("payedMth", payType);
        if ("1".equals(payType) || "5".equals(payType)) {
            boolean freeMinutes = VIP_FREE_GOODS.equals(order.getString("goodsId"));
            String balance = freeMinutes ? "vipFreeTime" : "1".equals(payType) ? "prilaviaGold" : "otayonii";
            int price = freeMinutes ? minutes(store, order) : cents(order.getString("payment"));
            if (cents(r.user.getString(balance)) < price) {
                answer.put("sCode", 2101);
                answer.put("sMsg", freeMinutes ? "VIP免费时长不足" : "1".equals(payType) ? "百合币余额不足" : "情豆余额不足");
                return answer;
            }
            addTo(r.user, balance, -price);
            markPaid(store, order, r.user);
            answer.put("sCode", 200);
            answer.put("sMsg", "支付成功");
        } else if ("10".equals(payType)) {
            JSONObject request = new JSONObject();
            request.put("appid", "wx-standin");
            request.put("partnerid", "standin");
            request.put("prepayid", "prepay" + order.getString("orderNum"));
            request.put("package", "Sign=WXPay");
            request.put("noncestr", order.getString("orderNum"));
            request.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            request.put("sign", "standin");
            answer.put("sCode", 200);
            answer.put("res", request);
        } else if ("15".equals(payType) || "18".equals(payType)) {
            answer.put("sCode", 200);
            answer.put("res", "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + order.getString("orderNum")
                    + "&total_amount=" + cents(order.getString("payment")) / 100.0 + "&sign=standin");
        } else {
            answer.put("sCode", 400);
            answer.put("sMsg", "不支持的支付方式");
        }
        return answer;
    }

    /** Marks the order paid and does what a paid order of its kind does. */
    public static void markPaid(JSONObject store, JSONObject order, JSONObject user) {
        order.put("status", PAID);
        order.put("payTime", time(System.currentTimeMillis()));
        PaidAction action = PAID_ACTIONS.get(order.getString("kind"));
        if (action != null) {
            action.paid(store, order, user);
        }
    }

    private static Object account(JSONObject user) {
        JSONObject account = new JSONObject();
        account.put("gold", user.getString("prilaviaGold"));
        account.put("otayonii", user.getString("otayonii"));
        return account;
    }

    /** The count of the user's orders waiting for payment, for the My tab's badge. */
    public static int waitingCount(JSONObject store, String userID) {
        return myOrderList(store, userID, 1).size();
    }

    private static List<Object> myOrderList(JSONObject store, String userID, int tab) {
        JSONArray orders = store.getJSONArray("orders");
        List<Object> mine = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject order = orders.getJSONObject(i);
            if (!userID.equals(order.getString("userID")) || order.getJSONArray("deletedBy").contains(userID)
                    || COIN_TOPUP.equals(order.getString("kind")) || BEAN_TOPUP.equals(order.getString("kind"))) {
                continue;
            }
            String status = refresh(order).getString("status");
            if (tab == 0 || tab == 1 && TO_PAY.equals(status) || tab == 2 && PAID.equals(status)
                    || tab == 3 && CANCELLED.equals(status)) {
                mine.add(order);
            }
        }
        return mine;
    }

    /** One tab of My orders (0 all, 1 to pay, 2 paid, 3 cancelled), newest first; the first tab tells the count to pay. */
    private static Object myOrders(JSONObject store, BackendServer.Request r, int tab) {
        BackendServer.Page page = BackendServer.page(myOrderList(store, r.user.getString("userID"), tab), r);
        if (tab == 0) {
            page.other = String.valueOf(waitingCount(store, r.user.getString("userID")));
        }
        return page;
    }

    // ---- services

    /** A paid service order makes a service: the chat's text time runs from now, the call minutes wait to be used. */
    static void makeService(JSONObject store, JSONObject order, JSONObject user) {
        JSONObject goods = goodsOf(store, order.getString("sellerID"), order.getString("goodsId"));
        int words = 0, call = 0;
        JSONArray parts = goods == null ? new JSONArray() : goods.getJSONArray("gInfo");
        for (int i = 0; i < parts.size(); i++) {
            if ("yw".equals(parts.getJSONObject(i).getString("uType"))) {
                words += parts.getJSONObject(i).getIntValue("uSeconds");
            } else {
                call += parts.getJSONObject(i).getIntValue("uSeconds");
            }
        }
        long now = System.currentTimeMillis();
        JSONObject service = new JSONObject();
        service.put("serviceID", order.getString("sellerID"));
        service.put("orderID", order.getString("orderID"));
        service.put("orderNum", order.getString("orderNum"));
        service.put("userID", order.getString("userID"));
        service.put("userName", order.getString("userName"));
        service.put("servantName", order.getString("servantName"));
        service.put("pic", order.getString("pic"));
        service.put("goodsID", order.getString("goodsId"));
        service.put("goodsName", order.getString("goodsName"));
        service.put("money", order.getString("payment"));
        service.put("serviceType", order.getJSONArray("goodsType"));
        service.put("serviceTime", order.getJSONArray("goodsTime"));
        service.put("wordsAll", words);
        service.put("wordsEnd", words > 0 ? now + words * 1000L : 0);
        service.put("callAll", call);
        service.put("callLeft", call);
        service.put("paid", now);
        service.put("createTime", time(now));
        service.put("judged", false);
        service.put("deletedBy", new JSONArray());
        store.getJSONArray("services").add(service);
    }

    /** Seconds of text chat left: it runs from the payment. */
    public static int wordsLeft(JSONObject service) {
        return (int) Math.max(0, (service.getLongValue("wordsEnd") - System.currentTimeMillis()) / 1000);
    }

    /** "4" unfinished, "9" to review, "15" reviewed, "10" overdue (not reviewed a week after it ended). */
    static String serviceStatus(JSONObject service) {
        if (service.getBooleanValue("judged")) {
            return "15";
        }
        if (wordsLeft(service) > 0 || service.getIntValue("callLeft") > 0) {
            return "4";
        }
        long ended = service.getIntValue("wordsAll") > 0 ? service.getLongValue("wordsEnd") : service.getLongValue("paid");
        return System.currentTimeMillis() - ended > 7 * 24 * 3600 * 1000L ? "10" : "9";
    }

    static JSONArray overplus(JSONObject service) {
        JSONArray left = new JSONArray();
        if (service.getIntValue("wordsAll") > 0) {
            left.add("文字语音：" + duration(wordsLeft(service), false));
        }
        if (service.getIntValue("callAll") > 0) {
            left.add("通话：" + duration(service.getIntValue("callLeft"), false));
        }
        return left;
    }

    /** One tab of My services (0 all, 1 unfinished, 2 to review, 3 reviewed); the first tells the count to review. */
    private static Object myServices(JSONObject store, BackendServer.Request r, int tab) {
        String userID = r.user.getString("userID");
        JSONArray services = store.getJSONArray("services");
        List<Object> mine = new ArrayList<>();
        int toReview = 0;
        for (int i = services.size() - 1; i >= 0; i--) {
            JSONObject service = services.getJSONObject(i);
            if (!userID.equals(service.getString("userID")) || service.getJSONArray("deletedBy").contains(userID)) {
                continue;
            }
            String status = serviceStatus(service);
            toReview += "9".equals(status) ? 1 : 0;
            if (tab == 0 || tab == 1 && "4".equals(status) || tab == 2 && "9".equals(status) || tab == 3 && "15".equals(status)) {
                JSONObject item = (JSONObject) service.clone();
                item.put("serviceStatus", status);
                item.put("serviceOverplus", overplus(service));
                mine.add(item);
            }
        }
        BackendServer.Page page = BackendServer.page(mine, r);
        if (tab == 0) {
            page.other = String.valueOf(toReview);
        }
        return page;
    }

    /** One service, for its buyer or its counsellor: status "1" unfinished, "2" to review, "3" overdue, "4" reviewed. */
    private static Object serviceDetail(JSONObject store, BackendServer.Request r) {
        JSONObject service = find(store.getJSONArray("services"), "orderID", r.param("orderID", ""));
        if (service == null) {
            return new BackendServer.Envelope(404, null);
        }
        JSONObject detail = (JSONObject) service.clone();
        String status = serviceStatus(service);
        detail.put("status", "4".equals(status) ? "1" : "9".equals(status) ? "2" : "15".equals(status) ? "4" : "3");
        List<String> types = service.getJSONArray("serviceType").toJavaList(String.class);
        detail.put("serviceType", String.join("+", types));
        detail.put("allTime", String.join("+", service.getJSONArray("serviceTime").toJavaList(String.class)));
        int used = service.getIntValue("wordsAll") - wordsLeft(service) + service.getIntValue("callAll") - service.getIntValue("callLeft");
        detail.put("serviceTime", used / 60 + "分钟");
        detail.put("serviceOverplus", String.join("\n", overplus(service).toJavaList(String.class)));
        detail.put("paymentTime", time(service.getLongValue("paid")));
        detail.put("updateTime", time(service.getLongValue("paid")));
        List<String> deadlines = new ArrayList<>();
        if (service.getIntValue("wordsAll") > 0) {
            deadlines.add("文字语音 " + time(service.getLongValue("wordsEnd")) + " 到期");
        }
        if (service.getIntValue("callAll") > 0) {
            deadlines.add("通话 用完为止");
        }
        detail.put("deadline", String.join(",", deadlines));
        return detail;
    }

    // ---- reviews

    /** The counsellor, and the tags one can give for this many stars. */
    private static Object judgeTags(JSONObject store, BackendServer.Request r) {
        JSONObject counsellor = listener(store, r.param("tID", ""));
        JSONObject answer = new JSONObject();
        answer.put("userID", r.param("tID", ""));
        answer.put("nickName", counsellor.getString("tName"));
        answer.put("headPicUrl", counsellor.getString("tHeadUrl"));
        answer.put("judge", store.getJSONObject("judgeTags").getJSONArray(r.param("starLevel", "5")));
        return answer;
    }

    /** Keeps the review of the user's service by its order number; once, and only when it has ended. */
    private static synchronized Object judge(JSONObject store, BackendServer.Request r) {
        JSONObject service = find(store.getJSONArray("services"), "orderNum", r.param("orderNum", ""));
        JSONObject answer = new JSONObject();
        answer.put("resultVal", "0");
        if (service == null || !service.getString("userID").equals(r.user.getString("userID"))) {
            answer.put("msg", "服务不存在");
        } else if (!"9".equals(serviceStatus(service)) && !"10".equals(serviceStatus(service))) {
            answer.put("msg", "15".equals(serviceStatus(service)) ? "该服务已评价" : "服务未完成，暂不能评价");
        } else {
            JSONObject review = new JSONObject();
            for (String key : new String[]{"orderNum", "tID", "starLevel", "tagId", "tagName"}) {
                review.put(key, r.param(key, ""));
            }
            review.put("userID", r.user.getString("userID"));
            review.put("createTime", time(System.currentTimeMillis()));
            store.getJSONArray("reviews").add(review);
            service.put("judged", true);
            answer.put("resultVal", "1");
            answer.put("msg", "评价成功");
        }
        return answer;
    }

    // ---- helpers

    static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (value.equals(list.getJSONObject(i).getString(key))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The seed's counsellor by tID (an empty one when unknown). */
    static JSONObject listener(JSONObject store, String tID) {
        JSONObject found = find(store.getJSONArray("listeners"), "tID", tID);
        return found != null ? found : new JSONObject();
    }

    private static int minutes(JSONObject store, JSONObject order) {
        JSONObject goods = goodsOf(store, order.getString("sellerID"), order.getString("goodsId"));
        int seconds = 0;
        JSONArray parts = goods == null ? new JSONArray() : goods.getJSONArray("gInfo");
        for (int i = 0; i < parts.size(); i++) {
            seconds += parts.getJSONObject(i).getIntValue("uSeconds");
        }
        return seconds / 60;
    }

    static int cents(String amount) {
        try {
            return (int) Math.round(Double.parseDouble(amount));
        } catch (RuntimeException notANumber) {
            return 0;
        }
    }

    static void addTo(JSONObject user, String balance, int amount) {
        user.put(balance, String.valueOf(cents(user.getString(balance)) + amount));
    }

    private static String partName(JSONObject part) {
        return "yw".equals(part.getString("uType")) ? "文字语音" : "通话";
    }

    /** Seconds as the goods list shows them: days for a package's text time, else minutes. */
    static String duration(int seconds, boolean days) {
        return days ? seconds / 86400 + "天" : (seconds + 59) / 60 + "分钟";
    }

    private static JSONArray append(JSONArray list, String item) {
        JSONArray copy = list == null ? new JSONArray() : new JSONArray(new ArrayList<>(list));
        copy.add(item);
        return copy;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
