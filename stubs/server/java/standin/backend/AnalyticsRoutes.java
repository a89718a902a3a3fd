package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The analytics SDK's side of the backend stand-in (not the real services). The collector keeps
 * each post, unzipped, in collected(). The SDK's online config is the store's "analytics" config of
 * the app key that asks; the system property analytics.config (a JSON object) sets keys of it on
 * top, e.g. -Danalytics.config='{"isAutoCollectData":false}' on the start command.
 */
class AnalyticsRoutes {

    static final String CONFIG_PROPERTY = "analytics.config";

    static void addTo(BackendServer server) {
        server.route("/dgt_produce.cgi", request -> {
            server.collected().add(new String(request.body, StandardCharsets.UTF_8));
            return null;
        });
        server.route("/config.fcgi", request -> new BackendServer.Raw(config(server, request.param("app_code", ""))));
    }

    /** The SDK's switches for the app: blacklist, auto-collect, A/B tests, screen recording. */
    private static JSONObject config(BackendServer server, String appKey) {
        JSONObject analytics = server.store().getJSONObject("analytics");
        JSONObject config = new JSONObject();
        if (analytics.getString("appKey").equals(appKey)) {
            config.putAll(analytics.getJSONObject("config"));
            String setting = System.getProperty(CONFIG_PROPERTY, "");
            if (!setting.isEmpty()) {
                config.putAll(JSON.parseObject(setting));
            }
        }
        return config;
    }
}
