/*
 * Wraps one SharedPreferences file, named Bratador_SharedPref, behind a lazily created singleton,
 * with keys from the PrefKey enum. Each key carries its stored name and a default kept as text.
 * The typed getters parse that text into int, long or boolean when the key is absent.
 * init(Context) must run before any getter or setter, because prefs stays null until then.
 */
package com.bratador.analysis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharePrefrence对象
 */

public class Preferences {

    /*** SharePrefrence对象*/
    private SharedPreferences prefs;
    /***实例对象*/
    private static Preferences instance;

    /**
     * PrefKey :sharePreference的key值
     */
    public enum PrefKey {

        /**
         * Each constant pairs the name stored on disk with a text default. The stored name need
         * not match the constant, e.g. SYSTEM_START_TIME is stored as system_start_times.
         */
        APP_KEY("app_key", ""),
        APP_CHANNEL("app_channel", ""),
        APP_SCHEME("app_scheme", ""),
        APP_COOKIES("app_cookies", ""),
        APP_PACKAGE_NAME("app_package_name", ""),
        /**
         * Numeric text defaults like this are parsed by getInt or getLong. A key with an empty
         * default, such as APP_KEY, cannot be read that way, because Integer.parseInt("") throws
         * NumberFormatException.
         */
        PAGE_LOADING_START_TIME("page_loading_start_time", "0"),
        PAGE_LOADING_TIME("page_loading_time", "0"),
        UNIQUE_ID("unique_id", "0"),
        VISIT_TYPE("visit_type", ""),
        SESSION_ID("session_id", ""),
        SESSION_ID_VISIT_COUNT("session_id_visit_count", "0"),
        SESSION_SAVE_TIME("session_save_time", "0"),
        /**
         * 1800000 = 30 × 60 × 1000, i.e. 30 minutes if read as milliseconds, as the name suggests.
         */
        SESSION_CONTINUE_MILLIS("session_continue_millis", "1800000"),
        SYSTEM_START_TIME("system_start_times", ""),
        /**
         * 1048576 = 1024 × 1024.
         */
        FILE_SIZE("file_size", "1048576"),
        USER_INFO_JSON("user_info_json", ""),
        INTERVAL_TIME("interval_time", "60000"),// 默认间隔 1分钟
        DEFAULT_REPORT_POLICY("default_report_policy", "1"),
        LOCATION_STATUS("location_status", "true"),//默认开启位置服务
        UPDATE_ONLY_WIFI_STATUS("update_only_wifi_status", "true"),//默认只会在WiFi环境下上传数据
        REFER_PAGE("refer_page", ""),
        CURRENT_PAGE("current_page", ""),
        CURRENT_PAGE_START_TIME("current_page_start_time", "0"),
        LOGIN_TOKEN("login_token", ""),
        CURRENT_WEB_PAGE("current_web_page", "0"),
        CONFIG_JSON_DATA("config_json_data", ""),//保存配置的json格式数据
        CONFIG_MARK_DATA("config_mark_data", ""),//保存配置信息的标记
        ATTRIBUTE_INFO_MAP("attribute_info_map", ""),//保存属性map
        CLICK_BITMAP_DATA("click_bitmap_data", ""),//保存bitmap
        WIFI_MAC_MD5("wifi_mac_md5", ""),//保存wifi md5
        PACKAGE_NAME_WIFI_MAC_MD5("package_name_wifi_mac_md5", ""),//保存packagename+wifi md5
        ABTEST_CONFIG_IS_START("abtest_config_is_start", "false"),//abtest是否打开
        PLAYBACK_VIDEO_CONFIG_IS_START("playback_video_config_is_start", "false"),//视屏回放是否打开
        PLAYBACK_VIDEO_CONFIG_IS_HIDE_INPUT("playback_video_config_is_hide_input", "true"),//视屏回放屏蔽输入
        PLAYBACK_VIDEO_START_TIME("playback_video_start_time", "0"),//录视频开始时间
        PLAYBACK_VIDEO_CONFIG_LEVEL("playback_video_config_level", "2"),//视屏回放级别
        PLAYBACK_VIDEO_CONFIG_DURATION_TIME("playback_video_config_duration_time", "30000"),//视屏回放时长
        /**
         * HttpPoster.postData and postPhp read this flag, and return null without posting while it
         * is true.
         */
        IS_IN_BLACK_LIST("is_in_black_list", "false"),//是否在黑名单列表中
        IS_AUTO_COLLECT_DATA("is_auto_collect_data", "true"),//保存是否自动收集数据状态的key
        ;
        private String key;/*** preference的key*/
        private String defaultValue;/*** preference的默认value*/

        private PrefKey(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return key;
        }

        public String getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * 获取Preferences对象
     *
     * @return 返回preference对象
     */
    public static Preferences getInstance() {
        // The first call creates the instance, but prefs is set only by a later init call.
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    /**
     * 获取int型数据
     *
     * @param key 用PrefKey枚举定义Key的名称
     * @return 返回int值
     */
    public int getInt(PrefKey key) {
        // The text default is parsed on every call. The stored value must have been written as an
        // int, or SharedPreferences throws ClassCastException.
        return prefs.getInt(key.getKey(), Integer.parseInt(key.getDefaultValue()));
    }

    /**
     * 初始化Preferences
     *
     * @param context 上下文，用于获取sharedPreferences对象
     */
    public void init(Context context) {
        try {
            // If this throws, the error is logged and prefs keeps its earlier value, which is null
            // on a first call.
            this.prefs = context.getSharedPreferences("Bratador_SharedPref",
                    Context.MODE_PRIVATE);
        } catch (Exception e) {
            Logger.logErrorWithException(DeviceInfo.class, "init", e);
        }
    }

    /**
     * 设置int值
     *
     * @param key   用PrefKey枚举定义key的名称
     * @param value key对应的值
     */
    public void setInt(PrefKey key, int value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following get sees the new value, but no disk write error is reported.
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(key.getKey(), value);
        e.apply();
    }

    /**
     * 设置long值
     *
     * @param key   用PrefKey枚举定义key的名称
     * @param value key对应的值
     */
    public void setLong(PrefKey key, long value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putLong(key.getKey(), value);
        e.apply();
    }

    /**
     * 设置String值
     *
     * @param key   用PrefKey枚举定义key的名称
     * @param value key对应的值
     */
    public void setString(PrefKey key, String value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(key.getKey(), value);
        e.apply();
    }

    /**
     * 设置boolean值
     *
     * @param key   用PrefKey枚举定义key的名称
     * @param value key对应的值
     */
    public void setBoolean(PrefKey key, boolean value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(key.getKey(), value);
        e.apply();
    }

    /**
     * 获取long型数据
     *
     * @param key 用PrefKey枚举定义key的名称
     * @return 返回long值
     */
    public long getLong(PrefKey key) {
        // The long default is parsed on every call, e.g. "0" gives 0L; the stored value must be a
        // long.
        return prefs.getLong(key.getKey(), Long.parseLong(key.getDefaultValue()));
    }

    /**
     * 获取String型数据
     *
     * @param key 用PrefKey枚举定义key的名称
     * @return 返回String值
     */
    public String getString(PrefKey key) {
        // Returns the text default as is, "" for most keys, when nothing is stored.
        return prefs.getString(key.getKey(), key.getDefaultValue());
    }

    /**
     * 获取boolean型数据
     *
     * @param key 用PrefKey枚举定义key的名称
     * @return 返回boolean值
     */
    public boolean getBoolean(PrefKey key) {
        // Boolean.parseBoolean gives true only for "true", ignoring case, so an empty or any other
        // default reads as false.
        return prefs.getBoolean(key.getKey(), Boolean.parseBoolean(key.getDefaultValue()));
    }

}
