package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.time.LocalDate;

/**
 * The chat's calls: where a chat was opened from, the other side with what the pair may still use
 * (a bought service's text time and call time, the free messages of the day), the call time used,
 * complaints. Also the part of the IM server that the real backend drives through NIM's server API:
 * the other side's profile, and the system account's notices, handed to the app's NIM stand-in in
 * this process.
 *
 * Store keys: "freeTextCount" (free messages a day to each counsellor), "ywCounts" ({userID, sID,
 * day, count}: the free messages left that the app reported), "services" (read as otherUserBase says),
 * "operationRecords" ({userID, opType, targetID, source}), "complaints" ({id, userID, defendant,
 * type, description, pics}), "systemNotices" (what the system account sends each new user).
 */
final class ChatRoutes {

    /** The account whose text messages are the system notices. */
    static final String SYSTEM_ACCOUNT = "1000000";

    private ChatRoutes() {
    }

    static void addTo(BackendServer server) {
        server.route("/owner/common/operationRecord", r -> operationRecord(server, r));
        server.route("/owner/user/getOtherUserBase", r -> otherUserBase(server, r));
        server.route("/owner/order/recordYwCount", r -> recordYwCount(server, r));
        server.route("/owner/order/depleteService", r -> depleteService(server, r));
        server.route("/owner/complaint/addComplaint", r -> addComplaint(server, r));
        server.route("/owner/complaint/uploadComplaintPic", r -> uploadComplaintPic(server, r));
    }

    /**
     * A new user's IM knows the talk list's counsellors (names, avatars) and gets the store's
     * systemNotices from the system account.
     */
    static void welcome(BackendServer server) {
        for (Object item : list(server, "listeners")) {
            JSONObject listener = (JSONObject) item;
            NIMClient.getService(UserService.class).putUserInfo(listener.getString("tID"),
                    new NimUserInfo(listener.getString("tName"), listener.getString("tHeadUrl")));
        }
        JSONArray notices = server.store().getJSONArray("systemNotices");
        for (int i = 0; notices != null && i < notices.size(); i++) {
            sendNotice(notices.getJSONObject(i));
        }
    }

    /**
     * A system notice to the device's user: {type, id, title, msg, linkText}, as SystemMessageActivity
     * routes it by type.
     */
    static void sendNotice(JSONObject notice) {
        NIMClient.getService(MsgService.class).receive(SYSTEM_ACCOUNT, notice.toJSONString());
    }

    private static Object operationRecord(BackendServer server, BackendServer.Request request) {
        JSONObject record = new JSONObject();
        record.put("userID", request.user == null ? null : request.user.getString("userID"));
        record.put("opType", request.param("opType", ""));
        record.put("targetID", request.param("targetID", ""));
        record.put("source", request.param("source", ""));
        list(server, "operationRecords").add(record);
        return null;
    }

    /**
     * The other side (teacherID) as a UserInfo under "base", and under "other" what the pair may use:
     * words/call {overplusTime} in seconds, consumeNum (free messages left today) and fromSource
     * (where the other side opened this chat from, for a counsellor's view). The pair's bought
     * services are the "services" records {userID (the buyer), serviceID (the counsellor), wordsEnd
     * (epoch ms the text service runs to), callLeft (seconds of calls left)}, which a paid order
     * makes (OrderRoutes.makeService) and depleteService takes call time off.
     */
    private static Object otherUserBase(BackendServer server, BackendServer.Request request) {
        String personId = request.param("personID", "");
        String peerId = request.param("teacherID", "");
        JSONObject peer = findUser(server, peerId);
        if (peer != null) {
            NIMClient.getService(UserService.class).putUserInfo(peerId,
                    new NimUserInfo(peer.getString("nickName"), peer.getString("headPicUrl")));
        }
        long wordsEnd = 0;
        int callTime = 0;
        for (Object item : list(server, "services")) {
            JSONObject service = (JSONObject) item;
            if (samePair(service, personId, peerId)) {
                wordsEnd = Math.max(wordsEnd, service.getLongValue("wordsEnd"));
                callTime += service.getIntValue("callLeft");
            }
        }
        JSONObject other = new JSONObject();
        other.put("words", overplus((int) Math.max(0, (wordsEnd - System.currentTimeMillis()) / 1000)));
        other.put("call", overplus(callTime));
        other.put("consumeNum", String.valueOf(freeLeft(server, personId, peerId)));
        String fromSource = "";
        for (Object item : list(server, "operationRecords")) {
            JSONObject record = (JSONObject) item;
            if (peerId.equals(record.getString("userID")) && personId.equals(record.getString("targetID"))) {
                fromSource = record.getString("source");
            }
        }
        other.put("fromSource", fromSource);
        JSONObject result = new JSONObject();
        result.put("base", peer);
        result.put("other", other);
        return result;
    }

    /** The free messages left today that the app reports for the device's user and sID. */
    private static Object recordYwCount(BackendServer server, BackendServer.Request request) {
        if (request.user == null) {
            return new BackendServer.Envelope(401, null);
        }
        String userId = request.user.getString("userID");
        String sellerId = request.param("sID", "");
        JSONObject count = ywCount(server, userId, sellerId);
        if (count == null) {
            count = new JSONObject();
            count.put("userID", userId);
            count.put("sID", sellerId);
            count.put("day", LocalDate.now().toString());
            list(server, "ywCounts").add(count);
        }
        count.put("count", Integer.parseInt(request.param("count", "0")));
        return null;
    }

    /** Takes callDeplete seconds off the call time of the pair's services, oldest first. */
    private static Object depleteService(BackendServer server, BackendServer.Request request) {
        int left = Integer.parseInt(request.param("callDeplete", "0"));
        String userId = request.param("userID", "");
        String sellerId = request.param("sID", "");
        for (Object item : list(server, "services")) {
            JSONObject service = (JSONObject) item;
            if (left > 0 && samePair(service, userId, sellerId)) {
                int taken = Math.min(left, service.getIntValue("callLeft"));
                service.put("callLeft", service.getIntValue("callLeft") - taken);
                left -= taken;
            }
        }
        return null;
    }

    /** Keeps the complaint and answers its id, under which its pictures are uploaded. */
    private static Object addComplaint(BackendServer server, BackendServer.Request request) {
        JSONArray complaints = list(server, "complaints");
        JSONObject complaint = new JSONObject();
        complaint.put("id", String.valueOf(complaints.size() + 1));
        complaint.put("userID", request.user == null ? null : request.user.getString("userID"));
        complaint.put("defendant", request.param("defendant", ""));
        complaint.put("type", request.param("type", ""));
        complaint.put("description", request.param("description", ""));
        complaint.put("pics", new JSONArray());
        complaints.add(complaint);
        JSONObject result = new JSONObject();
        result.put("id", complaint.getString("id"));
        return result;
    }

    /** Adds the uploaded picture's name and size to its complaint. */
    private static Object uploadComplaintPic(BackendServer server, BackendServer.Request request) {
        for (Object item : list(server, "complaints")) {
            JSONObject complaint = (JSONObject) item;
            byte[] file = request.files.get("complaint");
            if (complaint.getString("id").equals(request.param("complaintID", "")) && file != null) {
                JSONObject pic = new JSONObject();
                pic.put("name", request.params.get("complaint"));
                pic.put("size", file.length);
                complaint.getJSONArray("pics").add(pic);
                return null;
            }
        }
        return new BackendServer.Envelope(404, null);
    }

    /** A device's user by id, else a counsellor of the talk list as a UserInfo. */
    private static JSONObject findUser(BackendServer server, String userId) {
        for (JSONObject user : server.users().values()) {
            if (userId.equals(user.getString("userID"))) {
                return user;
            }
        }
        for (Object item : list(server, "listeners")) {
            JSONObject listener = (JSONObject) item;
            if (userId.equals(listener.getString("tID"))) {
                JSONObject user = new JSONObject();
                user.put("userID", userId);
                user.put("nickName", listener.getString("tName"));
                user.put("headPicUrl", listener.getString("tHeadUrl"));
                user.put("type", listener.containsKey("type") ? listener.getString("type") : "2");
                user.put("onlineStatus", listener.getString("tStatus"));
                user.put("introduction", listener.getString("tInfo"));
                user.put("evaluation", listener.getString("tScore"));
                user.put("inquiries", listener.getString("consultCount"));
                user.put("vipJHS", listener.getString("vipJHS"));
                user.put("sayHiOpen", listener.getString("sayHiOpen"));
                user.put("sayHi", listener.getString("sayHi"));
                user.put("sayHiStatus", listener.getString("sayHiStatus"));
                return user;
            }
        }
        return null;
    }

    private static int freeLeft(BackendServer server, String userId, String sellerId) {
        JSONObject count = ywCount(server, userId, sellerId);
        return count != null ? count.getIntValue("count") : server.store().getIntValue("freeTextCount");
    }

    /** Today's count of the user and seller, or null. */
    private static JSONObject ywCount(BackendServer server, String userId, String sellerId) {
        String today = LocalDate.now().toString();
        for (Object item : list(server, "ywCounts")) {
            JSONObject count = (JSONObject) item;
            if (userId.equals(count.getString("userID")) && sellerId.equals(count.getString("sID"))
                    && today.equals(count.getString("day"))) {
                return count;
            }
        }
        return null;
    }

    /** Whether the service is one of the two bought from the other: either may be the buyer. */
    private static boolean samePair(JSONObject service, String one, String other) {
        return one.equals(service.getString("userID")) && other.equals(service.getString("serviceID"))
                || other.equals(service.getString("userID")) && one.equals(service.getString("serviceID"));
    }

    private static JSONObject overplus(int seconds) {
        JSONObject time = new JSONObject();
        time.put("overplusTime", seconds);
        return time;
    }

    /** The store's list under name, made empty when the seed has none. */
    private static JSONArray list(BackendServer server, String name) {
        JSONArray list = server.store().getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            server.store().put(name, list);
        }
        return list;
    }
}
