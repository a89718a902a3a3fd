/*
 * Sends a single crash TrackEvent right away, but only when the report policy is POST_NOW and a
 * network is available. Otherwise the event is only logged and dropped.
 */
package com.bratador.analysis;

import android.content.Context;
import android.text.TextUtils;

class CrashInfoPoster
{
    private Context context;

    public CrashInfoPoster(Context context)
    {
        this.context = context;
    }

    /**
     * The body is the event parameters followed directly by SessionTracker's attribute query, with
     * no separator added here.
     */
    private String buildCrashInfo(TrackEvent trackEvent)
    {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(ParamsBuilder.buildEventParams(context, trackEvent));
        queryBuilder.append(SessionTracker.getAttributeQuery());
        return queryBuilder.toString();
    }

    /** 上报异常信息 */
    public void postCrashInfo(TrackEvent trackEvent)
    {
        Logger.logDebug(CrashInfoPoster.class, "postCrashInfoKv ");
        // Overrides whatever type the caller set, so every event posted here is an error.
        trackEvent.setType("error");

        String data = buildCrashInfo(trackEvent);
        if (!TextUtils.isEmpty(data)) {
            // Unlike the event, page and JS posters, there is no isToBMode check, so crashes are
            // posted in that mode too.
            if ((SessionTracker.reportByPolicy(context) != SjkAgent.ReportPolicy.POST_NOW)
                || !SessionTracker.isNetworkAvailable(context))
                Logger.logError(CrashInfoPoster.class, "not POST_NOW or Network is not available");
            else {
                // Always passes true for the encoded flag instead of reading
                // SjkConstants.isPostEncoded.
                HttpResult httpResult = HttpPoster
                    .postData(context, "https://collector.example/dgt_produce.cgi?tp=4", data, true);
                if ((httpResult != null) && (httpResult.isSuccess()))
                    Logger.logInfo(CrashInfoPoster.class, " post postCrashInfoKv() data success ");
            }
        }
    }
}
