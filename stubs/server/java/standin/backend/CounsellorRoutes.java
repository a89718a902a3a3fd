/*
 * Registers the counsellor's routes on a BackendServer and wraps its existing user-detail and
 * user-update routes, plus the paid action for service orders, so that each of them also refreshes
 * the counsellor's listener record or books an income. All state lives in the server's shared JSON
 * store. Collections such as incomes, payoutCards, withdrawals, qualifications, applications and
 * listeners are created on first use by list and narrowed to the request's user by mine. Goods sit
 * under the store's goods object, keyed by seller id and split into yw, th and yw_th groups.
 * Balances and sums are integers added up from income records, with type 200 withdrawal entries
 * subtracted. addTo reads the routes and paid action it wraps before replacing them, so those must
 * already be registered. setUp builds a counsellor's goods and past sales from the store's
 * counsellorGoods and counsellorSales.
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The counsellor's side of the backend stand-in: the application to become one (kept under review:
 * the review is the real backend's), skill tags, real-name check, qualification certificates, the
 * setting hub's badges, service goods and the greeting. Goods are reviewed by the stand-in when the
 * counsellor's goods are next listed.
 */
class CounsellorRoutes {

    private static int nextId = 500;

    static void addTo(BackendServer server) {
        // A counsellor's own page reads its record among the listeners: brought up to date first.
        BackendServer.Route ownDetail = server.routeOf("/owner/user/getUserDetail");
        if (ownDetail != null) {
            server.route("/owner/user/getUserDetail", r -> {
                listing(server, r.user);
                return ownDetail.answer(r);
            });
        }
        // Taking orders or resting (TeacherOnlineManager) goes through the user update: the talk lists follow.
        BackendServer.Route update = server.routeOf("/owner/user/update");
        server.route("/owner/user/update", r -> {
            Object answer = update.answer(r);
            listing(server, r.user);
            return answer;
        });
        // A paid order of a counsellor's goods is the counsellor's income.
        OrderRoutes.PaidAction service = OrderRoutes.PAID_ACTIONS.get(OrderRoutes.SERVICE);
        OrderRoutes.PAID_ACTIONS.put(OrderRoutes.SERVICE, (store, order, buyer) -> {
            service.paid(store, order, buyer);
            addIncome(server, order);
        });
        addWorkRoutes(server);
        server.route("/owner/user/applyServer", r -> applyServer(server, r));
        server.route("/owner/skilledTag/addTag", r -> addTag(server, r));
        server.route("/outer/user/getAlitoken", r -> {
            JSONObject token = new JSONObject();
            token.put("token", "certify-" + (r.user == null ? "0" : r.user.getString("userID")));
            return token;
        });
        // Asked only after the verification SDK answered passed.
        server.route("/outer/user/getAliStatus", r -> {
            JSONObject status = new JSONObject();
            if (r.user == null) {
                status.put("message", "未登录");
            } else {
                r.user.put("realnameAuthStatus", "1");
            }
            return status;
        });
        server.route("/owner/qualification/qualificationList", r -> mine(server, "qualifications", r));
        server.route("/owner/qualification/addQualification", r -> addQualification(server, r));
        server.route("/owner/qualification/delQualification",
                r -> remove(server, "qualifications", r, r.param("qua_id", "")) == null ? new BackendServer.Envelope(404, null) : new JSONObject());
        server.route("/owner/user/getServiceSetting", r -> serviceSetting(server, r));
        server.route("/member/goods/fwgoodslist", r -> serviceGoods(server, r));
        server.route("/owner/goods/add", r -> saveGoods(server, r, new JSONObject()));
        server.route("/owner/goods/goodsmodify", r -> {
            JSONObject goods = OrderRoutes.goodsOf(server.store(), r.user.getString("userID"), r.param("id", ""));
            return goods == null ? new BackendServer.Envelope(404, null) : saveGoods(server, r, goods);
        });
        server.route("/owner/goods/goodsdel", r -> {
            JSONObject goods = OrderRoutes.goodsOf(server.store(), r.user.getString("userID"), r.param("id", ""));
            if (goods == null) {
                return new BackendServer.Envelope(404, null);
            }
            goodsGroups(server, r).getJSONArray(goods.getString("gType")).remove(goods);
            return goods;
        });
        server.route("/owner/goods/setgRelease", r -> {
            JSONObject goods = OrderRoutes.goodsOf(server.store(), r.user.getString("userID"), r.param("id", ""));
            if (goods == null || !"2".equals(goods.getString("status"))) {
                return "0";
            }
            goods.put("gRelease", r.param("gRelease", "0"));
            return "1";
        });
        server.route("/owner/hello/checkHello", r -> {
            JSONObject hello = new JSONObject();
            hello.put("content", r.user.getString("sayHi"));
            hello.put("isOpen", r.user.getString("sayHiOpen"));
            hello.put("status", r.user.getString("sayHiStatus"));
            JSONObject result = new JSONObject();
            result.put("data", hello);
            return result;
        });
        // A new greeting is kept as sent (code 4000: saved; its review is the real backend's).
        server.route("/owner/hello/addHello", r -> {
            r.user.put("sayHi", r.param("content", ""));
            r.user.put("sayHiStatus", "0");
            JSONObject result = new JSONObject();
            result.put("code", 4000);
            return result;
        });
        server.route("/owner/hello/switchHello", r -> {
            r.user.put("sayHiOpen", "1".equals(r.param("isOpen", "0")) ? "1" : "0");
            JSONObject result = new JSONObject();
            result.put("code", 4000);
            return result;
        });
    }

    /** The counsellor at work: clients, sales orders, incomes, payout cards and withdrawals, the growth plan. */
    private static void addWorkRoutes(BackendServer server) {
        String[] clientLists = {"servantToServiceList", "unfinishedServantToServiceList", "finishedServantToServiceList"};
        for (int i = 0; i < clientLists.length; i++) {
            final int tab = i;
            server.route("/owner/order/" + clientLists[i], r -> clients(server, r, tab));
        }
        String[] saleLists = {"allServiceOrderList", "needPaymentServiceOrderList", "finishPaymentServiceOrderList",
                "cancelPaymentServiceOrderList"};
        for (int i = 0; i < saleLists.length; i++) {
            final int tab = i;
            server.route("/owner/order/" + saleLists[i], r -> sales(server, r, tab));
        }
        server.route("/owner/account/getServiceIncome", r -> {
            JSONObject income = new JSONObject();
            income.put("balance", String.valueOf(balance(server, r)));
            income.put("yesterdayIncome", String.valueOf(sum(incomesOn(server, r, day(-1), day(-1)))));
            income.put("allIncome", String.valueOf(sum(incomesOn(server, r, "", day(0)))));
            return income;
        });
        server.route("/owner/account/getServicePaymentsDetail", r -> {
            JSONArray details = new JSONArray();
            for (Object item : newestFirst(mine(server, "incomes", r))) {
                JSONObject income = (JSONObject) item;
                if (r.param("type", "").isEmpty() || r.param("type", "").equals(income.getString("type"))) {
                    boolean out = "200".equals(income.getString("type"));
                    details.add(new JSONObject().fluentPut("title", income.getString("title")).fluentPut("time", income.getString("time"))
                            .fluentPut("type", "1").fluentPut("moneyType", out ? "-" : "+").fluentPut("money", income.getString("money")));
                }
            }
            return BackendServer.page(details, r);
        });
        server.route("/owner/account/getServiceAllIncome", r -> {
            JSONArray incomes = incomesOn(server, r, r.param("startTime", ""), r.param("endTime", day(0)));
            JSONObject result = new JSONObject();
            result.put("allIncome", String.valueOf(sum(incomes)));
            result.put("list", BackendServer.page(byDay(incomes), r).items);
            return result;
        });
        server.route("/owner/account/getServiceYesterdayIncome", r -> {
            JSONArray incomes = incomesOn(server, r, day(-1), day(-1));
            JSONArray list = new JSONArray();
            for (Object item : newestFirst(incomes)) {
                list.add(new JSONObject().fluentPut("time", ((JSONObject) item).getString("time"))
                        .fluentPut("incomeMoney", ((JSONObject) item).getString("money")));
            }
            JSONObject result = new JSONObject();
            result.put("yesterdayIncome", String.valueOf(sum(incomes)));
            result.put("list", BackendServer.page(list, r).items);
            return result;
        });
        server.route("/owner/withDrawals/txmlist", r -> mine(server, "payoutCards", r));
        server.route("/owner/withDrawals/txadd", r -> {
            JSONObject card = new JSONObject();
            card.put("id", String.valueOf(nextId++));
            card.put("userID", r.user.getString("userID"));
            card.put("bType", r.param("bType", "card"));
            card.put("isBind", "1");
            card.put("bName", r.user.getString("realName"));
            card.put("bAccount", r.param("bAccount", ""));
            card.put("bMobile", r.user.getString("mobile"));
            card.put("bAccountDes", r.param("bAccountDes", ""));
            list(server, "payoutCards").removeAll(mine(server, "payoutCards", r));
            list(server, "payoutCards").add(card);
            return card;
        });
        server.route("/owner/withDrawals/txmunbind", r -> {
            JSONArray cards = mine(server, "payoutCards", r);
            list(server, "payoutCards").removeAll(cards);
            return cards.isEmpty() ? new BackendServer.Envelope(404, null) : cards.get(0);
        });
        server.route("/owner/withDrawals/txApply", r -> withdraw(server, r));
        server.route("/owner/withDrawals/getTX", r -> {
            JSONArray month = new JSONArray();
            for (Object item : newestFirst(mine(server, "withdrawals", r))) {
                if (((JSONObject) item).getString("yearmonth").equals(r.param("yearmonth", ""))) {
                    month.add(item);
                }
            }
            return month;
        });
        server.route("/owner/account/vipJHReport", r -> {
            int orders = 0;
            int money = 0;
            for (Object item : server.store().getJSONArray("orders")) {
                JSONObject order = (JSONObject) item;
                if (r.user.getString("userID").equals(order.getString("sellerID")) && OrderRoutes.PAID.equals(order.getString("status"))
                        && "free".equals(order.getString("gType"))) {
                    orders++;
                    money += OrderRoutes.cents(order.getString("payment"));
                }
            }
            JSONObject report = new JSONObject();
            report.put("title", "成长计划");
            report.put("orderCount", String.valueOf(orders));
            report.put("totleMoney", String.valueOf(money));
            report.put("msg", "退出后将不再接待会员的免费时长");
            return report;
        });
        // Joining (join 1) or leaving (join 0); a banned counsellor (vipJHS "5") is refused.
        server.route("/owner/account/joinVipJH", r -> {
            JSONObject result = new JSONObject();
            if ("5".equals(r.user.getString("vipJHS"))) {
                result.put("msgCode", "403");
                result.put("msg", "您已被禁止加入成长计划");
            } else {
                r.user.put("vipJHS", "1".equals(r.param("join", "0")) ? "1" : "0");
                listing(server, r.user);
                result.put("msgCode", "200");
                result.put("msg", "ok");
            }
            return result;
        });
    }

    /** Talkers who bought the counsellor's services (0 all, 1 unfinished, 2 finished); the first tells the unfinished. */
    private static Object clients(BackendServer server, BackendServer.Request r, int tab) {
        String id = r.user.getString("userID");
        JSONArray clients = new JSONArray();
        int unfinished = 0;
        for (Object item : newestFirst(server.store().getJSONArray("services"))) {
            JSONObject service = (JSONObject) item;
            if (!id.equals(service.getString("serviceID")) || service.getJSONArray("deletedBy").contains(id)) {
                continue;
            }
            String status = OrderRoutes.serviceStatus(service);
            unfinished += "4".equals(status) ? 1 : 0;
            if (tab == 0 || tab == 1 == "4".equals(status)) {
                JSONObject client = new JSONObject();
                client.put("userID", service.getString("userID"));
                client.put("buyName", service.getString("userName"));
                client.put("orderID", service.getString("orderID"));
                client.put("goodsPic", service.getString("pic"));
                client.put("goodsName", service.getString("goodsName"));
                client.put("serviceStatus", status);
                client.put("time", service.getString("createTime"));
                client.put("goodsType", service.getJSONArray("serviceType"));
                client.put("goodsTime", service.getJSONArray("serviceTime"));
                client.put("overplusTime", OrderRoutes.overplus(service));
                clients.add(client);
            }
        }
        BackendServer.Page page = BackendServer.page(clients, r);
        if (tab == 0) {
            page.other = String.valueOf(unfinished);
        }
        return page;
    }

    /** Orders of the counsellor's goods (0 all, 1 to pay, 2 paid, 3 cancelled), newest first; the first tells the count to pay. */
    private static Object sales(BackendServer server, BackendServer.Request r, int tab) {
        String id = r.user.getString("userID");
        JSONArray sales = new JSONArray();
        int toPay = 0;
        for (Object item : newestFirst(server.store().getJSONArray("orders"))) {
            JSONObject order = OrderRoutes.refresh((JSONObject) item);
            if (!id.equals(order.getString("sellerID")) || order.getJSONArray("deletedBy").contains(id)) {
                continue;
            }
            String status = order.getString("status");
            toPay += OrderRoutes.TO_PAY.equals(status) ? 1 : 0;
            if (tab == 0 || tab == 1 && OrderRoutes.TO_PAY.equals(status) || tab == 2 && OrderRoutes.PAID.equals(status)
                    || tab == 3 && OrderRoutes.CANCELLED.equals(status)) {
                JSONObject sale = (JSONObject) order.clone();
                sale.put("buyName", order.getString("userName"));
                sale.put("goodsTypeCode", "free".equals(order.getString("gType")) ? 4 : order.getIntValue("gType"));
                sales.add(sale);
            }
        }
        BackendServer.Page page = BackendServer.page(sales, r);
        if (tab == 0) {
            page.other = String.valueOf(toPay);
        }
        return page;
    }

    /** A withdrawal to the bound card: at most the balance; over 800 yuan a 10% tax. */
    private static Object withdraw(BackendServer server, BackendServer.Request r) {
        int amount = Integer.parseInt(r.param("amount", "0"));
        if (mine(server, "payoutCards", r).isEmpty()) {
            return new BackendServer.Envelope(400, "请先绑定提现账户");
        }
        if (amount <= 0 || amount > balance(server, r)) {
            return new BackendServer.Envelope(400, "可提现余额不足");
        }
        long now = System.currentTimeMillis();
        JSONObject card = mine(server, "payoutCards", r).getJSONObject(0);
        JSONObject withdrawal = new JSONObject();
        withdrawal.put("userID", r.user.getString("userID"));
        withdrawal.put("yearmonth", new SimpleDateFormat("yyyy-MM").format(new Date(now)));
        withdrawal.put("baccount", card.getString("bAccount"));
        withdrawal.put("tixianJine", String.valueOf(amount));
        withdrawal.put("taxJine", String.valueOf(amount > 80000 ? amount / 10 : 0));
        withdrawal.put("status", "0");
        withdrawal.put("time", OrderRoutes.time(now));
        list(server, "withdrawals").add(withdrawal);
        JSONObject out = new JSONObject();
        out.put("userID", r.user.getString("userID"));
        out.put("type", "200");
        out.put("title", "提现到" + card.getString("bAccountDes"));
        out.put("money", String.valueOf(amount));
        out.put("time", OrderRoutes.time(now));
        list(server, "incomes").add(out);
        return withdrawal;
    }

    /** Incomes less withdrawals. */
    private static int balance(BackendServer server, BackendServer.Request r) {
        int balance = 0;
        for (Object item : mine(server, "incomes", r)) {
            int money = ((JSONObject) item).getIntValue("money");
            balance += "200".equals(((JSONObject) item).getString("type")) ? -money : money;
        }
        return balance;
    }

    /** The user's incomes (not withdrawals) from one day to another (yyyy-MM-dd, "" from the first). */
    private static JSONArray incomesOn(BackendServer server, BackendServer.Request r, String from, String to) {
        JSONArray incomes = new JSONArray();
        for (Object item : mine(server, "incomes", r)) {
            String day = ((JSONObject) item).getString("time").substring(0, 10);
            if (!"200".equals(((JSONObject) item).getString("type")) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                incomes.add(item);
            }
        }
        return incomes;
    }

    private static int sum(JSONArray incomes) {
        int sum = 0;
        for (Object item : incomes) {
            sum += ((JSONObject) item).getIntValue("money");
        }
        return sum;
    }

    /** Incomes summed by day, the newest day first. */
    private static JSONArray byDay(JSONArray incomes) {
        JSONObject days = new JSONObject(true);
        for (Object item : newestFirst(incomes)) {
            String day = ((JSONObject) item).getString("time").substring(0, 10);
            days.put(day, days.getIntValue(day) + ((JSONObject) item).getIntValue("money"));
        }
        JSONArray list = new JSONArray();
        for (String day : days.keySet()) {
            list.add(new JSONObject().fluentPut("time", day).fluentPut("incomeMoney", String.valueOf(days.getIntValue(day))));
        }
        return list;
    }

    /** yyyy-MM-dd of today plus days. */
    private static String day(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 24 * 3600 * 1000L));
    }

    private static JSONArray newestFirst(JSONArray items) {
        JSONArray sorted = new JSONArray(items);
        sorted.sort((a, b) -> String.valueOf(((JSONObject) b).getString(((JSONObject) b).containsKey("time") ? "time" : "createTime"))
                .compareTo(String.valueOf(((JSONObject) a).getString(((JSONObject) a).containsKey("time") ? "time" : "createTime"))));
        return sorted;
    }

    /**
     * A counsellor made by the counsellor setting: the seed's `counsellorGoods` on sale, its record
     * among the listeners, and the seed's `counsellorSales`: orders of its goods by talkers, those
     * paid made into services and incomes dated the days ago they name.
     */
    static void setUp(BackendServer server, JSONObject user) {
        JSONObject store = server.store();
        String id = user.getString("userID");
        JSONObject groups = (JSONObject) JSON.parse(store.getString("counsellorGoods"));
        for (String group : groups.keySet()) {
            for (Object goods : groups.getJSONArray(group)) {
                ((JSONObject) goods).put("id", id + ((JSONObject) goods).getString("id"));
                ((JSONObject) goods).put("userID", id);
            }
        }
        store.getJSONObject("goods").put(id, groups);
        listing(server, user);
        for (Object item : store.getJSONArray("counsellorSales")) {
            JSONObject sale = (JSONObject) item;
            JSONObject goods = OrderRoutes.goodsOf(store, id, id + sale.getString("goodsId"));
            JSONObject fields = new JSONObject();
            fields.put("sellerID", id);
            fields.put("servantName", user.getString("nickName"));
            fields.put("pic", "");
            fields.put("goodsId", goods.getString("id"));
            fields.put("goodsName", goods.getString("gName"));
            fields.put("gType", "yw".equals(goods.getString("gType")) ? "1" : "th".equals(goods.getString("gType")) ? "2" : "3");
            fields.put("payable", goods.getString("gPrice"));
            fields.put("payment", goods.getString("gPrice"));
            JSONArray types = new JSONArray();
            JSONArray times = new JSONArray();
            for (Object part : goods.getJSONArray("gInfo")) {
                types.add("yw".equals(((JSONObject) part).getString("uType")) ? "文字语音" : "通话");
                times.add(OrderRoutes.duration(((JSONObject) part).getIntValue("uSeconds"),
                        "yw_th".equals(goods.getString("gType")) && "yw".equals(((JSONObject) part).getString("uType"))));
            }
            fields.put("goodsType", types);
            fields.put("goodsTime", times);
            JSONObject buyer = new JSONObject().fluentPut("userID", sale.getString("buyerID")).fluentPut("nickName", sale.getString("buyerName"));
            JSONObject order = OrderRoutes.addOrder(store, buyer, OrderRoutes.SERVICE, fields);
            if (sale.getBooleanValue("paid")) {
                OrderRoutes.markPaid(store, order, buyer);
                long when = System.currentTimeMillis() - sale.getLongValue("daysAgo") * 24 * 3600 * 1000L;
                order.put("createTime", OrderRoutes.time(when));
                order.put("payTime", OrderRoutes.time(when));
                JSONArray incomes = list(server, "incomes");
                incomes.getJSONObject(incomes.size() - 1).put("time", OrderRoutes.time(when));
                JSONArray services = store.getJSONArray("services");
                JSONObject bought = services.getJSONObject(services.size() - 1);
                long ago = System.currentTimeMillis() - when;
                bought.put("createTime", OrderRoutes.time(when));
                bought.put("paid", bought.getLongValue("paid") - ago);
                bought.put("wordsEnd", bought.getLongValue("wordsEnd") == 0 ? 0 : bought.getLongValue("wordsEnd") - ago);
            }
        }
    }

    /** The seller's share of a paid order of its goods, by the goods' group: 101 text, 102 call, 103 package. */
    private static void addIncome(BackendServer server, JSONObject order) {
        JSONObject income = new JSONObject();
        income.put("userID", order.getString("sellerID"));
        income.put("type", "1".equals(order.getString("gType")) ? "101" : "2".equals(order.getString("gType")) ? "102" : "103");
        income.put("title", order.getString("goodsName") + "（" + order.getString("userName") + "）");
        income.put("money", String.valueOf(OrderRoutes.cents(order.getString("payment")) * server.store().getIntValue("incomeShare") / 100));
        income.put("time", OrderRoutes.time(System.currentTimeMillis()));
        list(server, "incomes").add(income);
    }

    /** The application is kept under review (serverStatus "0"), with the profile it was sent with. */
    private static Object applyServer(BackendServer server, BackendServer.Request r) {
        JSONObject result = new JSONObject();
        if (r.user == null) {
            result.put("resultStatus", "0");
            result.put("msg", "提交失败");
            return result;
        }
        JSONObject application = new JSONObject();
        for (String key : new String[]{"userID", "nickName", "headPicUrl", "mobile", "introduction", "education",
                "award", "realnameAuthStatus", "skilledField"}) {
            application.put(key, r.user.get(key));
        }
        application.put("status", "0");
        list(server, "applications").add(application);
        r.user.put("serverStatus", "0");
        result.put("resultStatus", "1");
        result.put("msg", "提交成功，请等待审核");
        return result;
    }

    /** A system tag joins the user's fields as passed; one of the user's own waits for review. */
    private static Object addTag(BackendServer server, BackendServer.Request r) {
        JSONObject result = new JSONObject();
        String text = r.param("tag", "");
        JSONArray fields = r.user.getJSONArray("skilledField");
        for (int i = 0; i < fields.size(); i++) {
            if (text.equals(fields.getJSONObject(i).getString("tag"))) {
                result.put("resultVal", "0");
                result.put("msg", "该标签存在");
                return result;
            }
        }
        String tagId = "0";
        JSONArray system = server.store().getJSONArray("hotTags");
        for (int i = 0; i < system.size(); i++) {
            if (text.equals(system.getJSONObject(i).getString("tag"))) {
                tagId = system.getJSONObject(i).getString("id");
            }
        }
        JSONObject tag = new JSONObject();
        tag.put("id", String.valueOf(nextId++));
        tag.put("tagId", tagId);
        tag.put("tag", text);
        tag.put("isPassed", "0".equals(tagId) ? "0" : "1");
        fields.add(tag);
        listing(server, r.user);
        result.putAll(tag);
        result.put("resultVal", "1");
        result.put("msg", "添加成功");
        return result;
    }

    private static Object addQualification(BackendServer server, BackendServer.Request r) {
        JSONObject certificate = new JSONObject();
        certificate.put("id", String.valueOf(nextId++));
        certificate.put("userID", r.user.getString("userID"));
        certificate.put("name", r.param("qualification", ""));
        certificate.put("img", server.address() + "/qualification/" + certificate.getString("id"));
        certificate.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        certificate.put("status", "0");
        list(server, "qualifications").add(certificate);
        return certificate;
    }

    /** The hub's badges: goods not yet passed, certificates not yet passed, a bound payout card. */
    private static Object serviceSetting(BackendServer server, BackendServer.Request r) {
        listing(server, r.user);
        int goods = 0;
        int certificates = 0;
        for (Object item : myGoods(server, r)) {
            goods += "2".equals(((JSONObject) item).getString("status")) ? 0 : 1;
        }
        for (Object item : mine(server, "qualifications", r)) {
            certificates += "1".equals(((JSONObject) item).getString("status")) ? 0 : 1;
        }
        JSONObject setting = new JSONObject();
        setting.put("goodsNum", String.valueOf(goods));
        setting.put("qualificationNum", String.valueOf(certificates));
        setting.put("isBind", mine(server, "payoutCards", r).isEmpty() ? "0" : "1");
        return setting;
    }

    /** The counsellor's goods by group; those under review pass it now, to wait for going online. */
    private static Object serviceGoods(BackendServer server, BackendServer.Request r) {
        JSONObject groups = new JSONObject();
        groups.put("limit", server.store().getString("goodsPriceLimit"));
        groups.put("yw", new JSONArray());
        groups.put("th", new JSONArray());
        groups.put("yw_th", new JSONArray());
        for (Object item : myGoods(server, r)) {
            JSONObject goods = (JSONObject) item;
            if ("1".equals(goods.getString("status"))) {
                goods.put("status", "2");
                goods.put("gRelease", "2");
            }
            groups.getJSONArray(goods.getString("gType")).add(goods);
        }
        return groups;
    }

    /** Adds or changes goods: its name and parts, priced as their sum; it goes (back) under review. */
    private static Object saveGoods(BackendServer server, BackendServer.Request r, JSONObject goods) {
        JSONArray parts = JSON.parseArray(r.param("gInfo", "[]"));
        long price = 0;
        for (int i = 0; i < parts.size(); i++) {
            JSONObject part = parts.getJSONObject(i);
            part.put("uPrice", String.valueOf(Math.round(part.getDoubleValue("uPrice"))));
            part.put("uSeconds", String.valueOf(Math.round(part.getDoubleValue("uSeconds"))));
            price += part.getLongValue("uPrice");
        }
        if (!goods.containsKey("id")) {
            goods.put("id", String.valueOf(nextId++));
            goods.put("userID", r.user.getString("userID"));
            goods.put("gType", "1".equals(r.param("isTC", "0")) ? "yw_th" : parts.getJSONObject(0).getString("uType"));
            goodsGroups(server, r).getJSONArray(goods.getString("gType")).add(goods);
        }
        goods.put("gName", r.param("gName", ""));
        goods.put("gInfo", parts);
        goods.put("gPrice", String.valueOf(price));
        goods.put("oldPrice", String.valueOf(price));
        goods.put("status", "1");
        goods.put("gRelease", "2");
        goods.put("statusMsg", "");
        return goods;
    }

    /**
     * The user's goods in the commerce core's store ("goods": seller id to its groups), where a
     * talker's chat lists those online.
     */
    static JSONObject goodsGroups(BackendServer server, BackendServer.Request r) {
        JSONObject all = server.store().getJSONObject("goods");
        JSONObject groups = all.getJSONObject(r.user.getString("userID"));
        if (groups == null) {
            groups = new JSONObject(true);
            all.put(r.user.getString("userID"), groups);
        }
        for (String group : new String[]{"yw_th", "th", "yw"}) {
            if (groups.getJSONArray(group) == null) {
                groups.put(group, new JSONArray());
            }
        }
        return groups;
    }

    static JSONArray myGoods(BackendServer server, BackendServer.Request r) {
        JSONArray goods = new JSONArray();
        JSONObject groups = goodsGroups(server, r);
        for (String group : new String[]{"yw", "th", "yw_th"}) {
            goods.addAll(groups.getJSONArray(group));
        }
        return goods;
    }

    /**
     * A counsellor's record among the `listeners` that talkers find (made at its first use),
     * brought up to date from the user: name, picture, intro, passed tags and certificates, online
     * state. Nothing for a user who is no counsellor.
     */
    static JSONObject listing(BackendServer server, JSONObject user) {
        if (user == null || "1".equals(user.getString("type"))) {
            return null;
        }
        JSONArray listeners = list(server, "listeners");
        JSONObject record = null;
        for (Object item : listeners) {
            if (user.getString("userID").equals(((JSONObject) item).getString("tID"))) {
                record = (JSONObject) item;
            }
        }
        if (record == null) {
            record = JSON.parseObject("{\"tRole\": \"倾听者\", \"tRoleDetail\": \"\", \"consultCount\": \"0\", \"tScore\": \"5.0\","
                    + " \"prilaviaCoin\": \"0\", \"sex\": \"\", \"feedbackRate\": \"100\", \"evaluationList\": []}");
            record.put("tID", user.getString("userID"));
            listeners.add(record);
        }
        JSONArray tags = new JSONArray();
        for (Object tag : user.getJSONArray("skilledField")) {
            if ("1".equals(((JSONObject) tag).getString("isPassed"))) {
                tags.add(((JSONObject) tag).getString("tag"));
            }
        }
        JSONArray certificates = new JSONArray();
        for (Object item : list(server, "qualifications")) {
            JSONObject certificate = (JSONObject) item;
            if (user.getString("userID").equals(certificate.getString("userID")) && "1".equals(certificate.getString("status"))) {
                certificates.add(new JSONObject().fluentPut("name", certificate.getString("name")));
            }
        }
        int cheapest = 0;
        JSONObject groups = server.store().getJSONObject("goods").getJSONObject(user.getString("userID"));
        for (String group : groups == null ? new String[0] : new String[]{"yw", "th", "yw_th"}) {
            for (Object goods : groups.getJSONArray(group)) {
                int price = ((JSONObject) goods).getIntValue("gPrice");
                cheapest = OrderRoutes.onSale((JSONObject) goods) && (cheapest == 0 || price < cheapest) ? price : cheapest;
            }
        }
        record.put("prilaviaCoin", String.valueOf(cheapest));
        record.put("tName", user.getString("nickName"));
        record.put("tHeadUrl", user.getString("headPicUrl"));
        record.put("tInfo", user.getString("introduction"));
        record.put("tStatus", user.getString("onlineStatus"));
        record.put("type", user.getString("type"));
        record.put("vipJHS", user.getString("vipJHS"));
        record.put("tagList", tags);
        record.put("qualification", certificates);
        for (String key : new String[]{"introduction", "education", "award"}) {
            record.put(key, user.getString(key));
        }
        return record;
    }

    static JSONArray list(BackendServer server, String name) {
        JSONArray list = server.store().getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            server.store().put(name, list);
        }
        return list;
    }

    /** The records of a collection that belong to the request's user. */
    static JSONArray mine(BackendServer server, String name, BackendServer.Request r) {
        JSONArray mine = new JSONArray();
        for (Object item : list(server, name)) {
            if (r.user != null && r.user.getString("userID").equals(((JSONObject) item).getString("userID"))) {
                mine.add(item);
            }
        }
        return mine;
    }

    private static JSONObject find(BackendServer server, String name, BackendServer.Request r, String id) {
        for (Object item : mine(server, name, r)) {
            if (id.equals(((JSONObject) item).getString("id"))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    private static JSONObject remove(BackendServer server, String name, BackendServer.Request r, String id) {
        JSONObject item = find(server, name, r, id);
        if (item != null) {
            list(server, name).remove(item);
        }
        return item;
    }
}
