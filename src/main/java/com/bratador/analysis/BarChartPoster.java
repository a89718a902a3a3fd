/*
 * Asks the server for the chart data of a marked element and reports the outcome through the
 * callback given at construction. postMarkBarChartJson copies the bean and chooses which tag
 * string to send from its spot type. It then builds the JSON body, posts it, and turns the parsed
 * flag into sendSuccess or sendFailure. A "1001" flag also opens the login screen before the
 * failure is reported.
 */
package com.bratador.analysis;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

class BarChartPoster {

    private Context context;
    private AsyncResultHandler callback;

    public BarChartPoster(Context context, AsyncResultHandler callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * If any put raises JSONException, the error is logged and null is returned instead of a
     * partly filled object.
     */
    private JSONObject buildBarChartJson(MarkBean bean) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appKey", AppInfoUtil.getAppKey());
            jsonObject.put("url", bean.getUrl());
            jsonObject.put("tag_type", bean.getSpotTypeId());
            jsonObject.put("is_cross_page", bean.getCrossPage());
            jsonObject.put("tag", bean.getRealTag());

        } catch (JSONException e) {
            Logger.logErrorWithException(BarChartPoster.class, "prepareBarChartJSON", e);
            jsonObject = null;
        }
        return jsonObject;
    }

    public void postMarkBarChartJson(MarkBean bean) {

        Logger.logDebug(SjkAgent.class, "Call postMarkBarChartJson");


        String spotType = bean.getSpotTypeId();
        //tagtype 1 文本 2 坐标 3 类型

        MarkBean postBean = new MarkBean();
        postBean.setCrossPage(bean.getCrossPage());
        postBean.setSpotTypeId(spotType);
        postBean.setUrl(bean.getUrl());
        postBean.setName(bean.getName());

        // The tag sent depends on the spot type: "1" sends the full path tag, "2" sends the
        // positions-only tag and "3" sends the class-names-only tag. Any other type leaves realTag
        // null, and org.json's put with a null value stores no "tag" key.
        if (spotType.equals("1")) {
            postBean.setRealTag(bean.getRealTag());

        } else if (spotType.equals("2")) {
            postBean.setRealTag(bean.getLocationTag());
        } else if (spotType.equals("3")) {
            postBean.setRealTag(bean.getTagType());
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = buildBarChartJson(postBean);
        } catch (Exception e) {
            Logger.logException(BarChartPoster.class, e);
            return;
        }
        HttpResult result = HttpPoster.postPhp("https://a.analytics.example/app/get_app_data?op=tag_viewclick", jsonObject.toString());
        // A null result, or one not marked successful, is reported with a fixed failure message
        // and is never parsed.
        if (result != null && result.isSuccess()) {
            LoginResponse responseParser = SessionTracker.parseResult(result.getMessage());
            String status = responseParser.getFlag();
            String message = responseParser.getMessage();
            String data = responseParser.getData();
            if ("true".equals(status)) {
                callback.sendSuccess(message, data);
            } else {
                // On "1001" the login screen opens for the bar-chart flow, and the callback still
                // gets a failure.
                if ("1001".equals(status)) {
                    LoginActivity.launch(context, LoginActivity.LoginType.BarChartLogin);
                    callback.sendFailure(message);
                } else {
                    callback.sendFailure(message);
                }
            }

        } else {
            callback.sendFailure("\u7f51\u7edc\u8bf7\u6c42\u5f02\u5e38!");
        }

    }
}
