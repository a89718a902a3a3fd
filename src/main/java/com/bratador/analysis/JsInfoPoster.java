/*
 * Posts parameters supplied as a map. ParamsBuilder.buildJsParams turns the map into a query, the
 * attribute query is appended, and the result is sent under the same gating as page and event
 * posts.
 */
package com.bratador.analysis;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

class JsInfoPoster
{
    private Context context;

    public JsInfoPoster(Context context) {
        this.context = context;
    }

    private String buildJsInfo(HashMap<String, String> queryMap)
    {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(ParamsBuilder.buildJsParams(context, queryMap));
        queryBuilder.append(SessionTracker.getAttributeQuery());
        return queryBuilder.toString();
    }

    public void postJsInfo(HashMap<String, String> queryMap)
    {
        Logger.logDebug(JsInfoPoster.class, "postJsInfoKv ");
        String data = buildJsInfo(queryMap);
        // An empty body stops here, and no request is made.
        if (TextUtils.isEmpty(data)) {
            Logger.logInfo(JsInfoPoster.class, "postJsInfoKv data is empty ");
            return;
        }
        // ToB mode blocks sending; otherwise both the POST_NOW policy and network availability are
        // required.
        if (SjkConstants.isToBMode)
            Logger.logDebug(JsInfoPoster.class, "SjkConstants.isToBMode = true ");
        else if ((SessionTracker.reportByPolicy(context) != SjkAgent.ReportPolicy.POST_NOW)
            || !SessionTracker.isNetworkAvailable(context))
            Logger.logError(JsInfoPoster.class, "not POST_NOW or Network is not available");
        else {
            // The encoded flag is fixed to true here rather than read from isPostEncoded.
            HttpResult httpResult = HttpPoster
                .postData(context, "https://collector.example/dgt_produce.cgi?tp=4", data, true);
            if ((httpResult != null) && (httpResult.isSuccess()))
                Logger.logInfo(JsInfoPoster.class, " post postJsInfoKv() data success ");
        }
    }

}
