/*
 * Builds JSON request bodies for A/B test operations from the shared test state in SjkConstants
 * and AbTestHelper, posts them to the analytics server and reports each outcome to the
 * AsyncResultHandler given at construction. addVersion, deleteVersion, saveVersions and
 * getTestContent follow one path: return silently without network, report a failure if the body
 * cannot be built, post, then split the reply into flag, message and data, where flag "true" means
 * success. getAllTestContent instead posts URL-style params built from a TrackEvent. Posts return
 * their result synchronously, so each public method blocks its caller, and each calls the listener
 * at most once.
 */
package com.bratador.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.bratador.analysis.abtest.AbTestHelper;
import com.bratador.analysis.abtest.AbTestVersion;
import com.bratador.analysis.abtest.ABTestViewBean;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用 AbTest相关交互
 */
class AbTestRequester {
    /**
     * Used for the network check, the request params and launching the login screen.
     */
    private Context context;
    /**
     * Gets the result of each request; it is not called at all when the network check fails.
     */
    private AsyncResultHandler listener;

    public AbTestRequester(Context context, AsyncResultHandler listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Device and event params followed by the session attribute query string; only
     * getAllTestContent sends this form instead of a JSON body.
     */
    private String buildParams(TrackEvent event) {
        return ParamsBuilder.build(context, event) + SessionTracker.getAttributeQuery();
    }

    /**
     * 原始版本的属性原样上传，其他版本只上传修改过的属性，未修改的传空串
     */
    private JSONObject toVersionJson(AbTestVersion version, boolean isOrigin) throws JSONException {
        JSONObject json = new JSONObject();

        String url = version.getPageName();
        // An empty page name is written as an empty version_url, so the key is present in every
        // version object.
        if (url.isEmpty()) {
            json.put("version_url", "");
        } else {
            json.put("version_url", url);
        }
        json.put("version_id", version.getVersionId());
        json.put("version_name", version.getVersionName());

        // One version_config entry per view bean, in HashMap iteration order, so the entries are
        // not sorted by element.
        JSONArray array = new JSONArray();
        HashMap<String, ABTestViewBean> map = version.getViewBeanMap();
        for (String key : map.keySet()) {
            ABTestViewBean viewBean = map.get(key);
            JSONObject o = new JSONObject();
            o.put("element_tag", viewBean.getElementTag());
            // Every attribute key is always written; for a test version whose bean only had its
            // color changed, the entry holds element_tag, color with the new value, and "" for
            // text, font_size, font_family, background_color, width, height, x and y.
            if (isOrigin || viewBean.isTextModified()) {
                o.put("text", viewBean.getText());
            } else {
                o.put("text", "");
            }
            if (isOrigin || viewBean.isTextColorModified()) {
                o.put("color", viewBean.getTextColor());
            } else {
                o.put("color", "");
            }
            if (isOrigin || viewBean.isTextSizeModified()) {
                o.put("font_size", viewBean.getTextSize());
            } else {
                o.put("font_size", "");
            }
            if (isOrigin || viewBean.isFontFamilyModified()) {
                o.put("font_family", viewBean.getFontFamily());
            } else {
                o.put("font_family", "");
            }
            if (isOrigin || viewBean.isBackgroundColorModified()) {
                o.put("background_color", viewBean.getBackgroundColor());
            } else {
                o.put("background_color", "");
            }
            if (isOrigin || viewBean.isWidthModified()) {
                o.put("width", viewBean.getWidth());
            } else {
                o.put("width", "");
            }
            if (isOrigin || viewBean.isHeightModified()) {
                o.put("height", viewBean.getHeight());
            } else {
                o.put("height", "");
            }
            if (isOrigin || viewBean.isXModified()) {
                o.put("x", viewBean.getX());
            } else {
                o.put("x", "");
            }
            if (isOrigin || viewBean.isYModified()) {
                o.put("y", viewBean.getY());
            } else {
                o.put("y", "");
            }
            array.put(o);
        }
        json.put("version_config", array);
        return json;
    }

    /**
     * 功能： 构建保存所有版本的json，包含各试验版本和原始版本
     */
    JSONObject buildSaveVersionsJson() throws JSONException {
        // Requires SjkConstants.abTestGroup and SjkConstants.abTestVersion to be set. Test
        // versions are written in list order with only their changes. The origin version goes
        // separately under origin_version with all attributes filled.
        JSONObject json = new JSONObject();

        json.put("app_id", AppInfoUtil.getAppKey());
        json.put("test_id", SjkConstants.abTestGroup.getTestId());
        json.put("url", SjkConstants.abTestGroup.getPageName());

        JSONArray versionsJson = new JSONArray();
        for (AbTestVersion version : SjkConstants.abTestGroup.getVersionList()) {
            versionsJson.put(toVersionJson(version, false));
        }
        json.put("versions", versionsJson);

        AbTestVersion originVersion = SjkConstants.abTestVersion;
        json.put("origin_version", toVersionJson(originVersion, true));
        return json;
    }

    /**
     * 功能： 构建只包含app_id和test_id的json
     */
    JSONObject buildTestIdJson() throws JSONException {
        // Same two fields as buildGetTestJson; the add and get requests differ only in the
        // endpoint they are posted to.
        JSONObject json = new JSONObject();
        json.put("app_id", AppInfoUtil.getAppKey());
        json.put("test_id", SjkConstants.abTestGroup.getTestId());
        return json;
    }

    /**
     * 功能：删除服务器指定testId中的versionBean
     */
    JSONObject buildDeleteVersionJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("app_id", AppInfoUtil.getAppKey());
        json.put("test_id", SjkConstants.abTestGroup.getTestId());
        // The version to delete is whichever one AbTestHelper reports as current, so it must be
        // selected before deleteVersion runs.
        AbTestVersion abTestVersion = AbTestHelper.getCurrentVersionBean();
        json.put("version_id", abTestVersion.getVersionId());
        return json;
    }

    /**
     * 功能：构建获取指定测试内容的json
     */
    JSONObject buildGetTestJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("app_id", AppInfoUtil.getAppKey());
        json.put("test_id", SjkConstants.abTestGroup.getTestId());
        return json;
    }

    /**
     * 功能：为指定测试配置一个版本
     */
    public void addVersion() {
        Logger.logDebug(AbTestRequester.class, "Call postGetTestContent");

        // Without network the method returns before building anything, and the listener is never
        // called.
        if (!SessionTracker.isNetworkAvailable(context)) {
            return;
        }

        JSONObject json;
        try {
            // A JSONException here is reported as a failure and stops the request before any post.
            json = buildTestIdJson();
        } catch (JSONException e) {
            Logger.logException(AbTestRequester.class, e);
            listener.sendFailure("prepareABTestGetTestContentJSON exception");
            return;
        }
        String jsonString = json.toString();
        // Blocks until the server replies; a null result is handled as a request failure just
        // below.
        HttpResult message = HttpPoster.postPhp("https://a.analytics.example/app/abtest?op=add_version", jsonString);
        try {
            if (message == null || !message.isSuccess()) {
                listener.sendFailure("请求服务器失败!");
                return;
            }
            // The reply body is parsed into flag, message and data; flag "true" means success and
            // "1001" means the server asks for a login.
            LoginResponse loginResponse = SessionTracker.parseResult(message.getMessage());
            String flag = loginResponse.getFlag();
            String msg = loginResponse.getMessage();
            String data = loginResponse.getData();
            if (("true").equals(flag)) {
                listener.sendSuccess(msg, data);
            } else {
                if ("1001".equals(flag)) {
                    // The login screen is launched with the add-version login type, and the
                    // listener still receives the server's message as a failure.
                    LoginActivity.launch(context, LoginActivity.LoginType.AddABTestVersionLogin);
                    listener.sendFailure(msg);
                } else {
                    listener.sendFailure(msg);
                }
            }
        } catch (Exception e) {
            // Exceptions from parsing or from the listener are only logged, so the listener may
            // not hear about this request at all.
            Logger.logException(AbTestRequester.class, e);
        }
    }

    /**
     * 功能：删除指定testId的一个版本
     */
    public void deleteVersion() {
        Logger.logDebug(AbTestRequester.class, "Call postGetTestContent");

        if (!SessionTracker.isNetworkAvailable(context)) {
            return;
        }

        JSONObject json;
        try {
            json = buildDeleteVersionJson();
        } catch (JSONException e) {
            Logger.logException(AbTestRequester.class, e);
            listener.sendFailure("prepareABTestGetTestContentJSON exception");
            return;
        }
        String jsonString = json.toString();
        // Posts the app, test and current version ids to the delete endpoint; the reply is handled
        // the same way as in addVersion.
        HttpResult message = HttpPoster.postPhp("https://a.analytics.example/app/abtest?op=delete_version",
                jsonString);

        try {
            if (message == null || !message.isSuccess()) {
                listener.sendFailure("请求服务器失败!");
                return;
            }
            LoginResponse loginResponse = SessionTracker.parseResult(message.getMessage());
            String flag = loginResponse.getFlag();
            String msg = loginResponse.getMessage();
            String data = loginResponse.getData();
            if (("true").equals(flag)) {
                listener.sendSuccess(msg, data.toString());
            } else {
                if ("1001".equals(flag)) {
                    // On "1001" the delete-version login type is launched before the failure is
                    // reported.
                    LoginActivity.launch(context, LoginActivity.LoginType.DeleteABTestVersionLogin);
                    listener.sendFailure(msg);
                } else {
                    listener.sendFailure(msg);
                }
            }
        } catch (Exception e) {
            Logger.logException(AbTestRequester.class, e);
        }
    }

    /**
     * 功能：保存配置修改后的testVersions
     */
    public void saveVersions() {
        Logger.logDebug(AbTestRequester.class, "Call postGetTestContent");

        if (!SessionTracker.isNetworkAvailable(context)) {
            return;
        }

        JSONObject json;
        try {
            // The body carries every test version plus the origin version, so
            // SjkConstants.abTestGroup and SjkConstants.abTestVersion must both be set.
            json = buildSaveVersionsJson();
        } catch (JSONException e) {
            Logger.logException(AbTestRequester.class, e);
            listener.sendFailure("prepareABTestGetTestContentJSON exception");
            return;
        }
        String jsonString = json.toString();
        HttpResult message = HttpPoster.postPhp("https://a.analytics.example/app/abtest?op=save_versions",
                jsonString);

        try {
            if (message == null || !message.isSuccess()) {
                listener.sendFailure("请求服务器失败!");
                return;
            }
            LoginResponse loginResponse = SessionTracker.parseResult(message.getMessage());
            String flag = loginResponse.getFlag();
            String msg = loginResponse.getMessage();
            String data = loginResponse.getData();
            if (("true").equals(flag)) {
                listener.sendSuccess(msg, data);
            } else {
                if ("1001".equals(flag)) {
                    // On "1001" the save-versions login type is used for the login screen.
                    LoginActivity.launch(context, LoginActivity.LoginType.SaveABTestVersionsLogin);
                    listener.sendFailure(msg);
                } else {
                    listener.sendFailure(msg);
                }
            }
        } catch (Exception e) {
            Logger.logException(AbTestRequester.class, e);
        }
    }

    /**
     * 功能：获取服务器的testid对应的数据
     */
    public void getTestContent() {
        Logger.logDebug(AbTestRequester.class, "Call postGetTestContent");

        if (!SessionTracker.isNetworkAvailable(context)) {
            return;
        }

        JSONObject json;
        try {
            json = buildGetTestJson();
        } catch (JSONException e) {
            Logger.logException(AbTestRequester.class, e);
            listener.sendFailure("prepareABTestGetTestContentJSON exception");
            return;
        }
        String jsonString = json.toString();
        HttpResult message = HttpPoster.postPhp("https://a.analytics.example/app/abtest_get_test",
                jsonString);

        try {
            if (message == null || !message.isSuccess()) {
                listener.sendFailure("请求服务器失败!");
                return;
            }
            LoginResponse loginResponse = SessionTracker.parseResult(message.getMessage());
            String flag = loginResponse.getFlag();
            String msg = loginResponse.getMessage();
            String data = loginResponse.getData();
            if (("true").equals(flag)) {
                listener.sendSuccess(msg, data.toString());
            } else {
                // Unlike the add, delete and save requests, a "1001" flag does not open the login
                // screen here; every flag other than "true" is a plain failure.
                listener.sendFailure(msg);
            }
        } catch (Exception e) {
            Logger.logException(AbTestRequester.class, e);
        }
    }

    /**
     * 功能： 请求所有的AB测试信息
     */
    public void getAllTestContent() {
        Logger.logDebug(AbTestRequester.class, "Call postABTestGetAllTestContentJSON");

        if (!SessionTracker.isNetworkAvailable(context)) {
            return;
        }

        // The event name "abtest" goes into the URL-style params built by buildParams; no JSON
        // body is sent.
        TrackEvent event = new TrackEvent();
        event.setEventName("abtest");
        String params = buildParams(event);
        // The last argument is passed as true here, whereas ClientDataPoster passes
        // SjkConstants.isPostEncoded in the same position.
        HttpResult message = HttpPoster.postData(context, "https://analytics.example/ab.fcgi?tp=4", params,
                true);
        // A null result returns without calling the listener, unlike an unsuccessful one, which is
        // reported as a failure below.
        if (message == null) {
            return;
        }
        Logger.logDebug(AbTestRequester.class, "Call postABTestGetAllTestContentJSON =  + message.isSuccess() = " + message.isSuccess());
        Logger.logDebug(AbTestRequester.class, "Call postABTestGetAllTestContentJSON = message.getMsg() = " + message.getMessage());
        try {
            if (message.isSuccess()) {
                String data = message.getMessage();
                // The raw body is the data; for example a reply of "[]" or an empty body is
                // reported as "数据返回为空!", and anything else is passed on unchanged with a fixed
                // success message.
                if (TextUtils.isEmpty(data) || data.equals("[]")) {
                    listener.sendFailure("数据返回为空!");
                } else {
                    listener.sendSuccess("获取C端abtest信息成功", data);
                }
            } else {
                listener.sendFailure("请求服务器失败!");
            }
        } catch (Exception e) {
            Logger.logException(AbTestRequester.class, e);
        }
    }


}
