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
