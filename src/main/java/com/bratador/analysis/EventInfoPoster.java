/*
 * Posts one custom TrackEvent as a query-string body, optionally extended with caller-supplied
 * key/value pairs. Sending is skipped in ToB mode; otherwise it requires the POST_NOW policy and
 * an available network, with no queue or retry.
 */
package com.bratador.analysis;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

class EventInfoPoster
{
    private Context context;

    /**
     * Null when the one-argument constructor is used, in which case only the base event query is
     * sent.
     */
    private HashMap<String, String> extraParams;

    EventInfoPoster(Context context) {
        this.context = context;
    }

    EventInfoPoster(Context context, HashMap<String, String> extraParams)
    {
        this.context = context;
        this.extraParams = extraParams;
    }

    /**
     * Each extra pair is appended as "&key=value", with only the value passed through UrlEncoder;
     * for example {"k":"a b"} adds "&k=a%20b" when isUrlEncoded is on. Keys are appended raw, and
     * their order follows HashMap iteration, which is unspecified.
     */
    private String buildEventInfo(TrackEvent trackEvent)
    {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(ParamsBuilder.buildEventParams(context, trackEvent));
        queryBuilder.append(SessionTracker.getAttributeQuery());
        if ((extraParams != null) && (!extraParams.isEmpty())) {
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                queryBuilder.append("&");
                queryBuilder.append(entry.getKey());
                queryBuilder.append("=");
                queryBuilder.append(UrlEncoder.encode(entry.getValue()));
            }
        }
        return queryBuilder.toString();
    }

    void postEventInfo(TrackEvent trackEvent)
    {
        Logger.logDebug(EventInfoPoster.class, "postEventInfoKV ");
        String data = buildEventInfo(trackEvent);
        if (!TextUtils.isEmpty(data)) {
            // ToB mode suppresses the post entirely and only logs.
            if (SjkConstants.isToBMode)
                Logger.logDebug(EventInfoPoster.class, "SjkConstants.isToBMode = true ");
            else if ((SessionTracker.reportByPolicy(context) != SjkAgent.ReportPolicy.POST_NOW)
                || !SessionTracker.isNetworkAvailable(context))
                Logger.logError(EventInfoPoster.class, "not POST_NOW or Network is not available");
            else {
                // Uses the global isPostEncoded setting for the encoded flag.
                HttpResult httpResult = HttpPoster
                    .postData(context, "https://collector.example/dgt_produce.cgi?tp=4", data, SjkConstants.isPostEncoded);
                if ((httpResult != null) && (httpResult.isSuccess()))
                    Logger.logInfo(EventInfoPoster.class, " post postEventInfoKV() data success ");
            }
        }
    }

}
