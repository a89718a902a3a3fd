/*
 * Performs a login request and reports the outcome to an AsyncResultHandler. postLogin builds a
 * JSON body with the app key, phone number and password, then posts it and parses the reply into a
 * LoginResponse. On success it stores the session id in Preferences before calling back.
 */
package com.bratador.analysis;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录请求类
 */
class LoginTask
{
    private Context context;

    private AsyncResultHandler callback;

    private String tel;

    private String password;

    public LoginTask(Context context, String tel, String password, AsyncResultHandler callback)
    {
        this.context = context;
        this.tel = tel;
        this.password = password;
        this.callback = callback;
    }

    /**
     * The body carries three fields: appKey from Preferences, plus the tel and password given to
     * the constructor.
     */
    JSONObject buildLoginJson() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appKey", AppInfoUtil.getAppKey());
        jsonObject.put("tel", this.tel);
        jsonObject.put("password", this.password);
        return jsonObject;
    }

    public void postLogin()
    {
        Logger.logDebug(SjkAgent.class, "Call postLogin");
        // With no network this reports a failure through the callback and returns.
        if (!SessionTracker.isNetworkAvailable(context)) {
            callback.sendFailure("请求服务器失败!");
            return;
        }
        JSONObject postLoginJsonObject = null;
        try {
            postLoginJsonObject = buildLoginJson();
        } catch (JSONException e) {
            Logger.logError(OnlineConfigUpdater.class, e.toString());
        }
        HttpResult httpResult = HttpPoster.postPhp("https://api.example/app/login", postLoginJsonObject.toString());
        try {
            if ((httpResult != null) && (httpResult.isSuccess())) {
                LoginResponse responseInfo = SessionTracker.parseResult(httpResult.getMessage());
                String flag = responseInfo.getFlag();
                String msg = responseInfo.getMessage();
                String data = responseInfo.getData();
                // Only the exact string "true" counts as success. Any other flag, including null,
                // goes to sendFailure with the server's message.
                if ("true".equals(flag)) {
                    JSONObject jsonObject = new JSONObject(data);
                    // data must be a JSON object with a session_id string. If it is not, the
                    // exception is caught below and logged, and neither callback method runs.
                    String sessionKey = jsonObject.getString("session_id");
                    // The stored token is in cookie form: a session_id of abc is saved as
                    // "ci_session=abc", replacing any earlier token.
                    Preferences.getInstance().setString(
                        Preferences.PrefKey.LOGIN_TOKEN , "ci_session=" + sessionKey);
                    callback.sendSuccess(msg, data);
                } else {
                    callback.sendFailure(msg);
                }
            } else {
                // A null result or an unsuccessful HTTP result reports the same generic failure
                // text as the offline case.
                callback.sendFailure("请求服务器失败!");
            }
        } catch (Exception e) {
            Logger.logError(OnlineConfigUpdater.class, e.toString());
        }
    }

}
