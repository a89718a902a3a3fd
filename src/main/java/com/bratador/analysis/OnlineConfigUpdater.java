/*
 * Fetches remote configuration for this app key and writes it into Preferences.
 * updateOnlineConfigV2 posts a JSON body with the app key, reads the flag and data reply through
 * SessionTracker.parseResult and stores the tags data array as a JSON string. updateOnlineConfig
 * sends the app key in the query and copies blacklist, auto-collect, A/B test and playback
 * settings into Preferences. Each field is parsed in its own try block, so a malformed or missing
 * field leaves only that preference unchanged while the others are still written. Without network
 * both methods return without touching Preferences.
 */
package com.bratador.analysis;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OnlineConfigUpdater {
    private Context context;

    public OnlineConfigUpdater(Context context) {
        this.context = context;
    }

    /**
     * The body is just an object with the single key appKey holding the app key.
     */
    JSONObject buildConfigJson() throws JSONException {
        JSONObject json = new JSONObject();
        String appkey = AppInfoUtil.getAppKey();
        json.put("appKey", appkey);
        return json;

    }

    /**
     * 功能： 拉取在线配置，并保存其中的tags数据
     */
    public void updateOnlineConfigV2() {
        Logger.logDebug(OnlineConfigUpdater.class, "Call updateOnlineConfig2B");

        if (!SessionTracker.isNetworkAvailable(context)) {
            return;
        }

        JSONObject configJson = null;
        try {
            configJson = buildConfigJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpResult message = HttpPoster.postPhp("https://a.analytics.example/app/get_config", configJson.toString());

        // A null or unsuccessful reply ends the method with nothing stored or logged.
        if (message != null && message.isSuccess()) {
            LoginResponse loginResponse = SessionTracker.parseResult(message.getMessage());
            String flag = loginResponse.getFlag();
            loginResponse.getMessage();
            String data = loginResponse.getData();
            // Only flag "true" is acted on; any other flag is ignored silently.
            if (("true").equals(flag)) {
                JSONObject result_obj_data = null;

                try {
                    result_obj_data = new JSONObject(data);
                } catch (JSONException e) {
                    Logger.logError(OnlineConfigUpdater.class, "JSON parse result_obj-data error = " + e.toString());
                    return;
                }

                // 解析tags内的数据
                try {
                    // tags must be an object holding string status and msg; if either is missing
                    // the JSONException is logged and nothing is stored.
                    JSONObject tags = result_obj_data.getJSONObject("tags");
                    String tags_status = tags.getString("status");
                    String tags_msg = tags.getString("msg");
                    Logger.logDebug(OnlineConfigUpdater.class, "tags_status = " + tags_status + "   tags_msg = " + tags_msg);

                    // The array is stored only when status is "true" and data exists; data must be
                    // an array, and its text replaces any earlier value under CONFIG_MARK_DATA.
                    if (("true").equals(tags_status) && tags.has("data")) {
                        JSONArray tags_data;
                        tags_data = tags.getJSONArray("data");

                        // 存储到ConfigStore中
                        Preferences.getInstance().setString(Preferences.PrefKey.CONFIG_MARK_DATA, tags_data.toString());
                    }
                } catch (JSONException e) {
                    Logger.logError(OnlineConfigUpdater.class, "JSON parse tags error = " + e.toString());
                }
            }
        }
    }


    public void updateOnlineConfig() {
        Logger.logDebug(OnlineConfigUpdater.class, "Call updateOnlineConfig");

        if (!SessionTracker.isNetworkAvailable(context)) {
            return;
        }

        // The app key travels in the query string and the body is empty.
        String url = "https://analytics.example/config.fcgi?app_code=" + AppInfoUtil.getAppKey();
        String params = "";
        HttpResult message = HttpPoster.postDataDirect(context, url, params, true);
        if (message != null && message.isSuccess()) {
            JSONObject job = null;
            try {
                // The whole reply must be a JSON object; otherwise the error is logged and no
                // setting is changed.
                job = new JSONObject(message.getMessage());
            } catch (JSONException e) {
                Logger.logError(OnlineConfigUpdater.class, "JSON parse result_obj-data error = " + e.toString());
                return;
            }

            // Stored only when isInBlacklist is an object with a status entry.
            if (job.has("isInBlacklist")) {
                try {
                    JSONObject isInBlacklist = job.getJSONObject("isInBlacklist");
                    if (isInBlacklist.has("status")) {
                        boolean ifInBlackList = isInBlacklist.getBoolean("status");
                        Preferences.getInstance().setBoolean(Preferences.PrefKey.IS_IN_BLACK_LIST,  ifInBlackList);
                    }
                } catch (JSONException e) {
                    Logger.logError(OnlineConfigUpdater.class, "JSON parse isInBlackList error = " + e.toString());
                }
            }

            try {
                if (job.has("isAutoCollectData")) {
                    // org.json getBoolean accepts a boolean or the string "true" or "false"; any
                    // other value is logged and the preference is left as it was.
                    Boolean isAutoCollectData = job.getBoolean("isAutoCollectData");
                    Preferences.getInstance().setBoolean(Preferences.PrefKey.IS_AUTO_COLLECT_DATA, isAutoCollectData.booleanValue());
                }
            } catch (JSONException e) {
                Logger.logError(OnlineConfigUpdater.class, "JSON parse isAutoCollectData error = " + e.toString());
            }

            if (job.has("abtestInfo")) {
                try {
                    JSONObject abtestInfo = job.getJSONObject("abtestInfo");
                    if (abtestInfo.has("status")) {
                        boolean abtestStatus = abtestInfo.getBoolean("status");
                        Preferences.getInstance().setBoolean(Preferences.PrefKey.ABTEST_CONFIG_IS_START, abtestStatus);
                    }
                } catch (JSONException e) {
                    Logger.logError(OnlineConfigUpdater.class, "JSON parse abtestInfo status error = " + e.toString());
                }

            }
            if (job.has("playbackInfo")) {
                // Starting from an empty object means that if playbackInfo is not an object, every
                // has check below is false and no playback setting is written.
                JSONObject playbackInfo = new JSONObject();
                try {
                    playbackInfo = job.getJSONObject("playbackInfo");
                } catch (JSONException e) {
                    Logger.logError(OnlineConfigUpdater.class, "JSON parse playbackInfo error = " + e.toString());
                }

                try {
                    if (playbackInfo.has("hide_input")) {
                        boolean isHide_input = playbackInfo.getBoolean("hide_input");
                        Preferences.getInstance().setBoolean(Preferences.PrefKey.PLAYBACK_VIDEO_CONFIG_IS_HIDE_INPUT, isHide_input);
                    }
                } catch (JSONException e) {
                    Logger.logError(OnlineConfigUpdater.class, "JSON parse hide_input error = " + e.toString());
                }

                try {
                    if (playbackInfo.has("quality")) {
                        // quality is stored as an int; a non-numeric value is logged and skipped.
                        int playbackInfoint = playbackInfo.getInt("quality");
                        Preferences.getInstance().setInt(Preferences.PrefKey.PLAYBACK_VIDEO_CONFIG_LEVEL, playbackInfoint);
                    }
                } catch (JSONException e) {
                    Logger.logError(OnlineConfigUpdater.class, "JSON parse quality error = " + e.toString());
                }

                try {
                    if (playbackInfo.has("duration_limit")) {
                        // The server sends seconds; for example a duration_limit of 30 is stored
                        // as 30000 milliseconds.
                        long duration_limit = playbackInfo.getLong("duration_limit");
                        // 秒转换为毫秒
                        Preferences.getInstance().setLong(Preferences.PrefKey.PLAYBACK_VIDEO_CONFIG_DURATION_TIME, duration_limit * 1000L);
                    }

                } catch (JSONException e) {
                    Logger.logError(OnlineConfigUpdater.class, "JSON parse duration_limit error = " + e.toString());
                }

                try {
                    if (playbackInfo.has("status")) {
                        boolean playstatus = playbackInfo.getBoolean("status");
                        Preferences.getInstance().setBoolean(Preferences.PrefKey.PLAYBACK_VIDEO_CONFIG_IS_START, playstatus);
                    }
                } catch (JSONException e) {
                    Logger.logError(OnlineConfigUpdater.class, "JSON parse playback status error = " + e.toString());
                }
            }

            if (Preferences.getInstance().getBoolean(Preferences.PrefKey.ABTEST_CONFIG_IS_START)) {
            }
        }
    }

}
