package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The analytics SDK's side of the backend stand-in (not the real services), kept in the store's
 * "analytics": the collector keeps each post, unzipped, in collected(); the online config is the
 * app's "config", with the keys of the system property analytics.config (a JSON object) on top,
 * e.g. -Danalytics.config='{"isAutoCollectData":false}' on the start command. The tagging tool and
 * the A/B editor log in with the "account" (tel, password) and then keep "tags" and "abtests"; a
 * tag's click chart counts the collected clicks on it by hour; each A/B test's versions go to a
 * device by its id; uploaded recordings are kept in "uploads".
 */
class AnalyticsRoutes {

    static final String CONFIG_PROPERTY = "analytics.config";

    static void addTo(BackendServer server) {
        server.route("/dgt_produce.cgi", request -> {
            server.collected().add(new String(request.body, StandardCharsets.UTF_8));
            return null;
        });
        server.route("/config.fcgi", request -> new BackendServer.Raw(config(server, request.param("app_code", ""))));
        server.route("/app/get_config", request -> {
            JSONObject tags = answer("true", "ok", analytics(server).getJSONArray("tags"));
            JSONObject data = new JSONObject();
            data.put("tags", tags);
            return raw("true", "ok", data);
        });
        server.route("/app/login", request -> login(server, json(request)));
        server.route("/app/get_app_data", request -> !loggedIn(server, request) ? mustLogIn()
                : "save_tag".equals(request.param("op", "")) ? saveTag(server, json(request))
                : raw("true", "ok", clicksByHour(server, json(request))));
        server.route("/app/abtest_get_test", request -> {
            JSONObject test = test(server, json(request));
            return test == null ? raw("false", "实验不存在", null) : raw("true", "ok", test);
        });
        server.route("/app/abtest", request -> loggedIn(server, request) ? abTest(server, request.param("op", ""), json(request)) : mustLogIn());
        server.route("/ab.fcgi", request -> new BackendServer.Raw(versionsFor(server, request.params.get("device_id"))));
        server.route("/playback_upload.cgi", request -> {
            JSONObject upload = new JSONObject();
            upload.put("file_name", request.params.get("file_name"));
            upload.put("file_data", request.params.get("file_data"));
            analytics(server).getJSONArray("uploads").add(upload);
            return null;
        });
    }

    private static JSONObject analytics(BackendServer server) {
        return server.store().getJSONObject("analytics");
    }

    /** The SDK's switches for the app: blacklist, auto-collect, A/B tests, screen recording. */
    private static JSONObject config(BackendServer server, String appKey) {
        JSONObject config = new JSONObject();
        if (analytics(server).getString("appKey").equals(appKey)) {
            config.putAll(analytics(server).getJSONObject("config"));
            String setting = System.getProperty(CONFIG_PROPERTY, "");
            if (!setting.isEmpty()) {
                config.putAll(JSON.parseObject(setting));
            }
        }
        return config;
    }

    /** The JSON body that the SDK's tools post. */
    private static JSONObject json(BackendServer.Request request) {
        return JSON.parseObject(new String(request.body, StandardCharsets.UTF_8));
    }

    /** The answer the tools parse: status ("true", "1001" or a failure), msg and data. */
    private static JSONObject answer(String status, String message, Object data) {
        JSONObject answer = new JSONObject();
        answer.put("status", status);
        answer.put("msg", message);
        answer.put("data", data);
        return answer;
    }

    private static BackendServer.Raw raw(String status, String message, Object data) {
        return new BackendServer.Raw(answer(status, message, data));
    }

    private static BackendServer.Raw mustLogIn() {
        return raw("1001", "请先登录", null);
    }

    private static Object login(BackendServer server, JSONObject body) {
        JSONObject account = analytics(server).getJSONObject("account");
        if (!account.getString("tel").equals(body.getString("tel"))
                || !account.getString("password").equals(body.getString("password"))) {
            return raw("false", "手机号码或密码错误!", null);
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        analytics(server).getJSONArray("sessions").add(session);
        JSONObject data = new JSONObject();
        data.put("session_id", session);
        return raw("true", "登录成功", data);
    }

    /** Whether the request's Cookie holds a session that a login gave. */
    private static boolean loggedIn(BackendServer server, BackendServer.Request request) {
        String cookie = request.cookie == null ? "" : request.cookie;
        return cookie.startsWith("ci_session=")
                && analytics(server).getJSONArray("sessions").contains(cookie.substring("ci_session=".length()));
    }

    /** Keeps a tag, in the shape the SDK keeps its tags; one a tag and scope. */
    private static Object saveTag(BackendServer server, JSONObject body) {
        JSONObject tag = new JSONObject();
        tag.put("name", body.getString("tag_name"));
        tag.put("spot_type_id", body.getString("tag_type"));
        tag.put("real_tag", body.getJSONArray("tags").getString(0));
        tag.put("is_cross_page", body.getString("is_cross_page"));
        tag.put("url", body.getString("url"));
        JSONArray tags = analytics(server).getJSONArray("tags");
        tags.removeIf(kept -> ((JSONObject) kept).getString("real_tag").equals(tag.getString("real_tag"))
                && ((JSONObject) kept).getString("is_cross_page").equals(tag.getString("is_cross_page")));
        tags.add(tag);
        return raw("true", "保存成功", new JSONObject());
    }

    /**
     * The collected clicks on the tag (by its whole path, its positions or its classes, as the tag
     * type says), on the page asked for or anywhere, counted by hour.
     */
    private static JSONArray clicksByHour(BackendServer server, JSONObject body) throws UnsupportedEncodingException {
        String field = "2".equals(body.getString("tag_type")) ? "tag_location_id"
                : "3".equals(body.getString("tag_type")) ? "tag_type_id" : "tag_id";
        Map<String, Integer> clicks = new TreeMap<>();
        for (String post : new ArrayList<>(server.collected())) {
            Map<String, String> fields = form(post);
            if ("click".equals(fields.get("type")) && body.getString("tag").equals(fields.get(field))
                    && ("1".equals(body.getString("is_cross_page")) || body.getString("url").equals(fields.get("current_page")))) {
                String hour = new SimpleDateFormat("HH:00").format(new Date(Long.parseLong(fields.get("time"))));
                clicks.merge(hour, 1, Integer::sum);
            }
        }
        JSONArray chart = new JSONArray();
        for (Map.Entry<String, Integer> entry : clicks.entrySet()) {
            JSONObject bar = new JSONObject();
            bar.put("access_time", entry.getKey());
            bar.put("click", String.valueOf(entry.getValue()));
            chart.add(bar);
        }
        return chart;
    }

    private static Map<String, String> form(String post) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : post.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return fields;
    }

    /** The app's test that the body names, or null. */
    private static JSONObject test(BackendServer server, JSONObject body) {
        for (Object test : analytics(server).getJSONArray("abtests")) {
            if (((JSONObject) test).getString("test_id").equals(body.getString("test_id"))
                    && analytics(server).getString("appKey").equals(body.getString("app_id"))) {
                return (JSONObject) test;
            }
        }
        return null;
    }

    /** Adds a version to the test, deletes one, or keeps the versions the editor saves. */
    private static Object abTest(BackendServer server, String op, JSONObject body) {
        JSONObject test = test(server, body);
        if (test == null) {
            return raw("false", "实验不存在", null);
        }
        JSONArray versions = test.getJSONArray("versions");
        if ("add_version".equals(op)) {
            int id = test.getIntValue("next_version_id");
            test.put("next_version_id", id + 1);
            JSONObject version = new JSONObject();
            version.put("version_id", String.valueOf(id));
            version.put("version_name", "版本" + (versions.size() + 1));
            version.put("version_url", test.getString("url"));
            version.put("version_config", new JSONArray());
            versions.add(version);
            return raw("true", "添加成功", version);
        } else if ("delete_version".equals(op)) {
            boolean deleted = versions.removeIf(version -> ((JSONObject) version).getString("version_id").equals(body.getString("version_id")));
            return deleted ? raw("true", "删除成功", new JSONObject()) : raw("false", "版本不存在", null);
        } else if ("save_versions".equals(op)) {
            test.put("url", body.getString("url"));
            test.put("origin_version", body.getJSONObject("origin_version"));
            test.put("versions", body.getJSONArray("versions"));
            return raw("true", "保存成功", new JSONObject());
        }
        return raw("false", "未知操作", null);
    }

    /** Each test with versions, with the one version that goes to this device. */
    private static JSONArray versionsFor(BackendServer server, String deviceId) {
        JSONArray tests = new JSONArray();
        for (Object kept : analytics(server).getJSONArray("abtests")) {
            JSONArray versions = ((JSONObject) kept).getJSONArray("versions");
            if (!versions.isEmpty() && deviceId != null) {
                JSONObject test = new JSONObject();
                test.put("test_id", ((JSONObject) kept).getString("test_id"));
                test.put("url", ((JSONObject) kept).getString("url"));
                JSONArray one = new JSONArray();
                one.add(versions.get(Math.floorMod(deviceId.hashCode(), versions.size())));
                test.put("versions", one);
                tests.add(test);
            }
        }
        return tests;
    }
}
