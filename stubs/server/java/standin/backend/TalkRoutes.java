package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The backend stand-in's routes for finding a counsellor: the talk tab's recommended list, hot
 * services and categories, keyword search, a category's list with its sort and filters, and a
 * counsellor's profile and share. Every counsellor is one record of the store's `listeners`
 * (keyed by tID; tStatus "1" online, "2" in service, else resting; type "3" 咨询师, else 陪伴者;
 * vipJHS "1" in the VIP-free plan), so what changes a record shows in every list and profile.
 */
class TalkRoutes {

    static void addTo(final BackendServer server) {
        server.route("/outer/search/indexList", r -> BackendServer.page(server.store().getJSONArray("listeners"), r));
        server.route("/outer/skilledTag/getHotServe", r -> server.store().get("hotTags"));
        server.route("/outer/skilledTag/getHotSysServe", r -> {
            JSONArray hot = new JSONArray();
            for (Object tag : server.store().getJSONArray("hotTags")) {
                if ("6".equals(((JSONObject) tag).getString("type"))) {
                    hot.add(tag);
                }
            }
            return hot;
        });
        server.route("/outer/skilledTag/getAllSysTags", r -> server.store().get("talkCategories"));
        server.route("/outer/search/hotSearchKey", r -> server.store().get("hotSearchKeys"));
        server.route("/outer/search/keySearch", r -> keySearch(server, r.param("key", "")));
        server.route("/outer/search/categoryList", r -> categoryList(server, r));
        server.route("/owner/user/getOtherUserDetail", r -> detail(server, r.param("otherID", "")));
        server.route("/owner/user/getUserDetail", r -> r.user == null ? null : detail(server, r.user.getString("userID")));
        server.route("/outer/conf/shareTeach", r -> share(server, r.param("otherID", "")));
    }

    /** The stored counsellor with this id, or null. */
    static JSONObject counsellor(BackendServer server, String id) {
        for (Object listener : server.store().getJSONArray("listeners")) {
            if (id.equals(((JSONObject) listener).getString("tID"))) {
                return (JSONObject) listener;
            }
        }
        return null;
    }

    /** Counsellors whose name, role, intro or tags hold the key. */
    private static List<Object> keySearch(BackendServer server, String key) {
        List<Object> found = new ArrayList<>();
        for (Object item : server.store().getJSONArray("listeners")) {
            JSONObject listener = (JSONObject) item;
            String text = listener.getString("tName") + " " + listener.getString("tRole") + " "
                    + listener.getString("tRoleDetail") + " " + listener.getString("tInfo") + " " + listener.get("tagList");
            if (!key.isEmpty() && text.contains(key)) {
                found.add(listener);
            }
        }
        return found;
    }

    /**
     * A category's counsellors (category is a tag id, key its text), filtered by rank (ZXS 咨询师,
     * PBZ 陪伴者), status (1 online), sex (M, F) and vipPlan (1), each "0" or absent for all; in the
     * order asked (price_desc, price_asc, zxl_desc by consult count; else as stored), pageSize a page.
     */
    private static BackendServer.Page categoryList(BackendServer server, BackendServer.Request r) {
        String tag = tagText(server, r.param("category", ""), r.param("key", ""));
        String rank = r.param("rank", "0");
        String status = r.param("status", "0");
        String sex = r.param("sex", "0");
        List<Object> found = new ArrayList<>();
        for (Object item : server.store().getJSONArray("listeners")) {
            JSONObject listener = (JSONObject) item;
            if (listener.getJSONArray("tagList").contains(tag)
                    && (rank.equals("0") || rank.equals("ZXS") == "3".equals(listener.getString("type")))
                    && (status.equals("0") || status.equals(listener.getString("tStatus")))
                    && (sex.equals("0") || sex.equals(listener.getString("sex")))
                    && (!"1".equals(r.param("vipPlan", "")) || "1".equals(listener.getString("vipJHS")))) {
                found.add(listener);
            }
        }
        String order = r.param("order", "");
        Comparator<Object> by = null;
        if (order.startsWith("price_")) {
            by = Comparator.comparingInt(o -> ((JSONObject) o).getIntValue("prilaviaCoin"));
        } else if (order.equals("zxl_desc")) {
            by = Comparator.comparingInt(o -> ((JSONObject) o).getIntValue("consultCount"));
        }
        if (by != null) {
            found.sort(order.endsWith("_desc") ? by.reversed() : by);
        }
        int size = Integer.parseInt(r.param("pageSize", "10"));
        int page = Integer.parseInt(r.param("page", "1"));
        int from = Math.min(found.size(), (page - 1) * size);
        return new BackendServer.Page(new ArrayList<>(found.subList(from, Math.min(found.size(), from + size))), page, found.size());
    }

    /** The text of the category tag with this id, or the key when no stored tag has it. */
    private static String tagText(BackendServer server, String id, String key) {
        for (Object category : server.store().getJSONArray("talkCategories")) {
            for (Object tag : ((JSONObject) category).getJSONArray("tags")) {
                if (id.equals(((JSONObject) tag).getString("tagId"))) {
                    return ((JSONObject) tag).getString("tag");
                }
            }
        }
        return key;
    }

    /** A user's details; for a counsellor, read from its stored record. */
    private static JSONObject detail(BackendServer server, String id) {
        JSONObject listener = counsellor(server, id);
        if (listener == null) {
            for (JSONObject user : server.users().values()) {
                if (id.equals(user.getString("userID"))) {
                    return user;
                }
            }
            return null;
        }
        JSONObject detail = new JSONObject();
        detail.put("userID", id);
        detail.put("goodID", id);
        detail.put("nickName", listener.getString("tName"));
        detail.put("headPicUrl", listener.getString("tHeadUrl"));
        detail.put("type", listener.getString("type"));
        detail.put("onlineStatus", listener.getString("tStatus"));
        detail.put("inquiries", listener.getString("consultCount"));
        detail.put("evaluation", listener.getString("tScore"));
        detail.put("prilaviaGold", listener.getString("prilaviaCoin"));
        detail.put("vipJHS", listener.getString("vipJHS"));
        for (String key : new String[]{"feedbackRate", "introduction", "education", "award", "qualification", "evaluationList"}) {
            detail.put(key, listener.get(key));
        }
        JSONArray skilled = new JSONArray();
        for (Object text : listener.getJSONArray("tagList")) {
            JSONObject tag = new JSONObject();
            tag.put("tag", text);
            skilled.add(tag);
        }
        detail.put("skilledField", skilled);
        return detail;
    }

    /** What sharing a counsellor's page shows: name, role, picture and the page's link. */
    private static JSONObject share(BackendServer server, String id) {
        JSONObject listener = counsellor(server, id);
        if (listener == null) {
            return null;
        }
        JSONObject share = new JSONObject();
        share.put("title", listener.getString("tName"));
        share.put("introduction", listener.getString("tName") + " · " + listener.getString("tRoleDetail"));
        share.put("img", listener.getString("tHeadUrl"));
        share.put("url", "http://h5.example/teacher/" + id);
        return share;
    }
}
