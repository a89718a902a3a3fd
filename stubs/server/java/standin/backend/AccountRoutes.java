package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The backend stand-in's account routes: phone binding with SMS codes, moving an account to
 * another device, nicknames, avatars (default ones and uploads, served back as pictures) and the
 * share offers. The SMS gateway is stood in for by printing the code it would send (the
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
        server.route("/outer/user/getNickname", r -> {
            JSONArray free = new JSONArray();
            for (Object name : server.store().getJSONArray("nicknames")) {
                boolean taken = false;
                for (JSONObject account : accounts(server)) {
                    taken |= name.equals(account.getString("nickName"));
                }
                if (!taken) {
                    free.add(name);
                }
            }
            return free;
        });
        server.route("/outer/conf/defaultIcon", r -> {
            JSONArray icons = new JSONArray();
            for (Object id : server.store().getJSONArray("defaultIcons")) {
                icons.add(new JSONObject().fluentPut("headPicID", id).fluentPut("url", pictureUrl(server, (String) id)));
            }
            return icons;
        });
        server.route("/owner/upload/updateHeadPic", r -> {
            byte[] picture = r.files.get("headPic");
            if (r.user == null || picture == null || picture.length == 0) {
                return new BackendServer.Envelope(400, null);
            }
            String id = "upload" + (uploads(server).size() + 1);
            uploads(server).put(id, picture);
            // A new photo waits for the backend's review, as the app shows.
            r.user.put("headPicUrl", pictureUrl(server, id));
            r.user.put("headPicID", "0");
            r.user.put("headStatus", "0");
            return new JSONObject().fluentPut("headPicUrl", r.user.get("headPicUrl")).fluentPut("headStatus", "0");
        });
        server.route("/picture", r -> picture(server, r.param("id", "")));
        server.route("/outer/conf/shareAd", r -> r.user == null ? null : new JSONObject()
                .fluentPut("url", pictureUrl(server, "share"))
                .fluentPut("invitCode", "YQ" + r.user.getString("userID")));
        server.route("/outer/conf/shareAdImg", r -> {
            JSONArray banners = server.store().getJSONArray("banners");
            for (int i = 0; i < banners.size(); i++) {
                JSONObject banner = banners.getJSONObject(i);
                if (banner.getString("id").equals(r.param("adID", ""))) {
                    return new JSONObject().fluentPut("title", server.store().getJSONObject("share").getString("title"))
                            .fluentPut("introduction", server.store().getJSONObject("share").getString("introduction"))
                            .fluentPut("img", pictureUrl(server, "share"))
                            .fluentPut("url", banner.getJSONObject("params").getString("url"));
                }
            }
            return null;
        });
    }

    /** The invitation picture on the My tab (getMyInfo's footAd), when the seed has one. */
    static void addShareAd(BackendServer server, JSONObject info) {
        if (server.store().getJSONObject("pictures").containsKey("share")) {
            info.put("footAd", pictureUrl(server, "share"));
        }
    }

    /** An update that the backend refuses: an empty nickname, or one over 10 characters. */
    static String refusal(BackendServer.Request request) {
        String nickName = request.params.get("nickName");
        if (nickName != null && nickName.trim().isEmpty()) {
            return "昵称不能为空";
        }
        return nickName != null && nickName.length() > 10 ? "昵称不能超过10个字" : null;
    }

    /** A default avatar picked by its id becomes the user's picture, with no review. */
    static void pickDefaultIcon(BackendServer server, BackendServer.Request request) {
        String id = request.params.get("headPicID");
        if (id != null && server.store().getJSONArray("defaultIcons").contains(id)) {
            request.user.put("headPicUrl", pictureUrl(server, id));
            request.user.put("headStatus", "1");
        }
    }

    static String pictureUrl(BackendServer server, String id) {
        return server.address() + "/picture?id=" + id;
    }

    private static JSONObject uploads(BackendServer server) {
        if (server.store().getJSONObject("uploads") == null) {
            server.store().put("uploads", new JSONObject());
        }
        return server.store().getJSONObject("uploads");
    }

    /** An uploaded picture as it came, or a seeded one: a square of the seed's colour. */
    private static Object picture(BackendServer server, String id) throws IOException {
        if (uploads(server).get(id) instanceof byte[]) {
            return new BackendServer.Picture("image/jpeg", (byte[]) uploads(server).get(id));
        }
        String color = server.store().getJSONObject("pictures").getString(id);
        if (color == null) {
            return new BackendServer.Envelope(404, null);
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(Color.decode(color));
        graphics.fillRect(0, 0, 96, 96);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new BackendServer.Picture("image/png", png.toByteArray());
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
