/*
 * Turns events, client data and WebView data into URL-encoded form bodies. Every builder starts
 * from buildIdentity and then adds its own fields through append. append drops empty values and
 * puts "&" only between pairs, so a body never starts or ends with a separator. Keys appear in
 * call order, and repeated keys are not merged.
 */
package com.bratador.analysis;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bratador.analysis.abtest.AbTestHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the form strings ("k=v&k=v", values through UrlEncoder) the posters send. Every string
 * starts with who sends (app, device, session, user, page); the callers append the attribute
 * query after it. Fields that are not set are left out.
 */
class ParamsBuilder {

    /**
     * Client data of the "startapp" and "abtest" requests: the event plus the app and device.
     */
    static String build(Context context, TrackEvent event) {
        // Identity fields come first, so event_name follows abtest_id in the body.
        StringBuilder builder = buildIdentity(context);
        append(builder, "event_name", event.getEventName());
        append(builder, "type", event.getType());
        append(builder, "app_version", AppInfoUtil.getVersionName(context));
        append(builder, "package_name", SessionTracker.getAppPackageName());
        append(builder, "first_start_date", SessionTracker.getSystemStartTime());
        append(builder, "os", "android");
        append(builder, "os_version", Build.VERSION.RELEASE);
        append(builder, "sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        append(builder, "brand", Build.BRAND);
        append(builder, "model", Build.MODEL);
        // Width and height in pixels for the current orientation, for example "1080*2340".
        // UrlEncoder encodes the "*" along with the rest.
        append(builder, "resolution", DeviceInfo.getScreenWidth(context) + "*" + DeviceInfo.getScreenHeight(context));
        // Anything that is not Wi-Fi is reported as mobile, including having no network at all.
        append(builder, "network", SessionTracker.isWifiConnected(context) ? "wifi" : "mobile");
        return builder.toString();
    }

    /**
     * Page views, page stays, clicks, custom events, crashes and playback records.
     */
    static String buildEventParams(Context context, TrackEvent event) {
        StringBuilder builder = buildIdentity(context);
        append(builder, "type", event.getType());
        append(builder, "event_name", event.getEventName());
        append(builder, "duration", event.getDuration());
        append(builder, "page_loading_time", event.getPageLoadingTime());
        append(builder, "coordinates", event.getCoordinates());
        append(builder, "tag_id", event.getTagId());
        append(builder, "abtest_tag_id", event.getAbTestTagId());
        append(builder, "tag_location_id", event.getTagLocationId());
        append(builder, "tag_type_id", event.getTagTypeId());
        append(builder, "error_info", event.getErrorInfo());
        // Only playback records add the file name and click timeline. Other events stop at
        // error_info.
        if (event instanceof PlaybackRecord) {
            append(builder, "file_name", ((PlaybackRecord) event).getFileName());
            append(builder, "playback_info", ((PlaybackRecord) event).getPlaybackInfo());
        }
        return builder.toString();
    }

    /**
     * What a tracked WebView's page posts through SjkMobile.postDataToMobile, as given.
     */
    static String buildJsParams(Context context, HashMap<String, String> jsData) {
        StringBuilder builder = buildIdentity(context);
        // type is appended before the page's keys, so a page key named "type" becomes a second
        // pair instead of replacing this one.
        append(builder, "type", "js");
        if (jsData != null) {
            // A HashMap has no fixed order, so the page's keys appear in no set order.
            for (Map.Entry<String, String> entry : jsData.entrySet()) {
                append(builder, entry.getKey(), entry.getValue());
            }
        }
        return builder.toString();
    }

    /**
     * App key and channel, device id, session (renewed after 30 minutes without events), visit
     * type, time, the bound user (keys ap..aw as stored), the pages and the A/B version the user
     * sees on this page.
     */
    private static StringBuilder buildIdentity(Context context) {
        StringBuilder builder = new StringBuilder();
        append(builder, "app_key", AppInfoUtil.getAppKey());
        append(builder, "channel", Preferences.getInstance().getString(Preferences.PrefKey.APP_CHANNEL));
        // An empty id, for example after a failed read, leaves device_id out.
        append(builder, "device_id", DeviceInfo.getUniqueId(context));
        append(builder, "session_id", SessionTracker.getSessionId(context));
        append(builder, "visit_type", SessionTracker.getVisitType());
        append(builder, "time", String.valueOf(DeviceInfo.getCurrentTime()));
        // getUserInfo must not return null here. Unset user fields are dropped by append.
        UserBean user = SessionTracker.getUserInfo();
        append(builder, "ap", user.getUserId());
        append(builder, "aq", user.getUserRegisterChannel());
        append(builder, "ar", user.getUserSex());
        append(builder, "as", user.getUserAge());
        append(builder, "at", user.getUserType());
        append(builder, "au", user.getUserLevel());
        append(builder, "av", user.getUserProvince());
        append(builder, "aw", user.getUserCity());
        // The page is read once, so current_page and abtest_id refer to the same page even if it
        // changes during the build.
        String currentPage = SessionTracker.getCurrentPage();
        append(builder, "refer_page", SessionTracker.getReferPage());
        append(builder, "current_page", currentPage);
        append(builder, "abtest_id", AbTestHelper.getABTestIdForUrl(currentPage));
        return builder;
    }

    private static void append(StringBuilder builder, String key, String value) {
        // Null and empty values are both skipped, so a key is never sent as "k=".
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // "&" is added only when something comes before it. For example, the first pair is
        // "app_key=x", then "&channel=y" follows.
        if (builder.length() > 0) {
            builder.append("&");
        }
        // Only the value is encoded. Keys are sent exactly as written.
        builder.append(key).append("=").append(UrlEncoder.encode(value));
    }
}
