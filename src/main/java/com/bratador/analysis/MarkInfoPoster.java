/*
 * Saves a new mark on the server and, once the server confirms, in the local mark store, reporting
 * the outcome through the callback given at construction. postMarkInfo copies the bean, chooses
 * the tag string from its spot type, builds the JSON body with a name and a one-element tag array,
 * and posts it. A "true" flag stores the mark and calls sendSuccess. "1001" opens the login screen
 * for the upload flow, and any other flag reports a failure.
 */
package com.bratador.analysis;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MarkInfoPoster {

    private Context context;
    private AsyncResultHandler callback;

    public MarkInfoPoster(Context context, AsyncResultHandler callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The tag is sent as a one-element array under "tags". If any put raises JSONException, the
     * error is logged and null is returned.
     */
    private JSONObject buildMarkJson(MarkBean bean) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appKey", AppInfoUtil.getAppKey());
            jsonObject.put("url", bean.getUrl());
            jsonObject.put("tag_type", bean.getSpotTypeId());
            jsonObject.put("tag_name", bean.getName());
            jsonObject.put("is_cross_page", bean.getCrossPage());
            JSONArray tags = new JSONArray();
            tags.put(bean.getRealTag());
            jsonObject.put("tags", tags);

        } catch (JSONException e) {
            Logger.logErrorWithException(MarkInfoPoster.class,
                    "prepareMarkJSON", e);
            jsonObject = null;
        }
        return jsonObject;
    }

    public void postMarkInfo(MarkBean bean) {

        Logger.logDebug(SjkAgent.class, "Call postMarkInfoJson");


        String spotType = bean.getSpotTypeId();
        //tagtype 1 文本 2 坐标 3 类型

        MarkBean postBean = new MarkBean();
        postBean.setCrossPage(bean.getCrossPage());
        postBean.setSpotTypeId(spotType);
        postBean.setUrl(bean.getUrl());
        postBean.setName(bean.getName());

        // "1" sends the full path tag, "2" the positions-only tag and "3" the class-names-only
        // tag. Any other type leaves realTag null, and then org.json's put stores nothing inside
        // the array.
        if (spotType.equals("1")) {
            postBean.setRealTag(bean.getRealTag());

        } else if (spotType.equals("2")) {
            postBean.setRealTag(bean.getLocationTag());
        } else if (spotType.equals("3")) {
            postBean.setRealTag(bean.getTagType());
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = buildMarkJson(postBean);
        } catch (Exception e) {
            Logger.logException(MarkInfoPoster.class, e);
            return;
        }
        HttpResult result = HttpPoster.postPhp("https://a.analytics.example/app/get_app_data?op=save_tag", jsonObject.toString());
        // A null result, or one not marked successful, is reported with a fixed failure message
        // and is never parsed.
        if (result != null && result.isSuccess()) {
            LoginResponse responseParser = SessionTracker.parseResult(result.getMessage());
            String status = responseParser.getFlag();
            String message = responseParser.getMessage();
            String data = responseParser.getData();
            if ("true".equals(status)) {

                // The post bean is what gets stored, so the local realTag is the tag that was
                // actually sent. The mark is stored only after the server reports success.
                MarkDataStore.saveMark(postBean);
                callback.sendSuccess(message, data);

            } else {
                if ("1001".equals(status)) {
                    LoginActivity.launch(context, LoginActivity.LoginType.UploadLogin);
                    callback.sendFailure(message);
                } else {
                    callback.sendFailure(message);
                }
            }

        } else {
            callback.sendFailure("\u4fdd\u5b58\u5931\u8d25,\u8bf7\u91cd\u8bd5!");
        }

    }
}
