package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's account routes: phone binding with SMS codes, moving an account to
 * another device. The SMS gateway is stood in for by printing the code it would send (the
 * seed's smsCode) for the number, and remembering it for that number.
 */
class AccountRoutes {

    static void addTo(final BackendServer server) {
        server.route("/owner/user/getSendCode", r -> sendCode(server, r, false));
        server.route("/owner/user/getChangeDevCode", r -> sendCode(server, r, true));
        server.route("/owner/user/checkMobileCode", r -> bind(server, r));
        server.route("/owner/user/changeMobile", r -> bind(server, r));
        server.route("/owner/user/relieveMobile", r -> {
            if (r.user == null) {
                return result("0", "解绑失败");
            }
            r.user.put("mobile", "");
            r.user.put("mobileAuthStatus", "0");
            return result("1", "解绑成功");
        });
        server.route("/owner/user/toChangeDev", r -> moveAccount(server, r));
    }

    static JSONObject result(String status, String msg) {
        JSONObject result = new JSONObject();
        result.put("resultStatus", status);
        result.put("msg", msg);
        return result;
    }

    /** Every account: the users that logins made, and the seed's accounts on other devices. */
    static List<JSONObject> accounts(BackendServer server) {
        List<JSONObject> all = new ArrayList<>(server.users().values());
        JSONArray seeded = server.store().getJSONArray("accounts");
        for (int i = 0; seeded != null && i < seeded.size(); i++) {
            if (!all.contains(seeded.getJSONObject(i))) {
                all.add(seeded.getJSONObject(i));
            }
        }
        return all;
    }

    static JSONObject accountByMobile(BackendServer server, String mobile) {
        for (JSONObject account : accounts(server)) {
            if ("1".equals(account.getString("mobileAuthStatus")) && mobile.equals(account.getString("mobile"))) {
                return account;
            }
        }
        return null;
    }

    /** "Sends" the code for the number: prints it, as the SMS gateway would deliver it. */
    private static Object sendCode(BackendServer server, BackendServer.Request request, boolean toMove) {
        String mobile = request.param("mobile", "");
        if (mobile.length() != 11) {
            return result("0", "手机号格式不正确");
        }
        if (toMove && accountByMobile(server, mobile) == null) {
            return result("0", "该手机号未绑定账号");
        }
        String code = server.store().getString("smsCode");
        sentCodes(server).put(mobile, code);
        System.out.println("[SMS to " + mobile + "] 验证码 " + code);
        return result("1", "验证码已发送");
    }

    private static JSONObject sentCodes(BackendServer server) {
        if (server.store().getJSONObject("sentCodes") == null) {
            server.store().put("sentCodes", new JSONObject());
        }
        return server.store().getJSONObject("sentCodes");
    }

    /** Whether the code is the one last sent for the number; a right code is used up. */
    private static boolean codeFits(BackendServer server, String mobile, String code) {
        if (code.isEmpty() || !code.equals(sentCodes(server).getString(mobile))) {
            return false;
        }
        sentCodes(server).remove(mobile);
        return true;
    }

    /** Binds (or changes to) the number on the device's user, when the code fits. */
    private static Object bind(BackendServer server, BackendServer.Request request) {
        String mobile = request.param("mobile", "");
        if (request.user == null) {
            return result("0", "绑定失败");
        }
        JSONObject holder = accountByMobile(server, mobile);
        if (holder != null && holder != request.user) {
            return result("0", "该手机号已绑定其他账号");
        }
        if (!codeFits(server, mobile, request.param("smsCode", ""))) {
            return result("0", "验证码错误");
        }
        request.user.put("mobile", mobile);
        request.user.put("mobileAuthStatus", "1");
        return result("1", request.path.endsWith("changeMobile") ? "更换成功" : "绑定成功");
    }

    /** Moves the account whose phone it is onto the requesting device, when the code fits. */
    private static Object moveAccount(BackendServer server, BackendServer.Request request) {
        String mobile = request.param("mobile", "");
        JSONObject account = accountByMobile(server, mobile);
        if (account == null) {
            return result("0", "该手机号未绑定账号");
        }
        if (!codeFits(server, mobile, request.param("smsCode", ""))) {
            return result("0", "验证码错误");
        }
        synchronized (server.users()) {
            for (Map.Entry<String, JSONObject> entry : new ArrayList<>(server.users().entrySet())) {
                if (entry.getValue() == account) {
                    server.users().remove(entry.getKey());
                }
            }
            server.users().put(request.device, account);
        }
        return result("1", "迁移成功");
    }
}
