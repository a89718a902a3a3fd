/*
 * Reports page lifecycle events. onResume sends a "view" event, and onPause sends a "behave" event
 * carrying the time on the page and the page loading time. Both build the body from the event
 * parameters plus SessionTracker's attribute query, and post only outside ToB mode, under the
 * POST_NOW policy, with a network. onPause depends on a page start time stored in Preferences,
 * which this class only reads.
 */
package com.bratador.analysis;

import android.content.Context;
import android.text.TextUtils;

class PageTracker
{
    private Context context;

    public PageTracker(Context context) {
        this.context = context;
    }

    private String buildPageInfo(TrackEvent trackEvent)
    {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(ParamsBuilder.buildEventParams(context, trackEvent));
        queryBuilder.append(SessionTracker.getAttributeQuery());
        return queryBuilder.toString();
    }

    /**
     * The parameter shadows the field: the SessionTracker calls here use the argument, while
     * buildPageInfo uses the constructor's context.
     */
    public void onResume(Context context)
    {
        Logger.logDebug(PageTracker.class, "Call onResume()");
        // Runs before the event body is built, so any session state it updates is already in place
        // when the query is assembled.
        SessionTracker.updatePageInfo(context);

        TrackEvent trackEvent = new TrackEvent();
        trackEvent.setType("view");

        String data = buildPageInfo(trackEvent);
        if (!TextUtils.isEmpty(data)) {
            if (SjkConstants.isToBMode)
                Logger.logDebug(PageTracker.class, "SjkConstants.isToBMode = true ");
            else if ((SessionTracker.reportByPolicy(context) != SjkAgent.ReportPolicy.POST_NOW)
                || !SessionTracker.isNetworkAvailable(context))
                Logger.logError(PageTracker.class, "not POST_NOW or Network is not available");
            else {
                HttpResult httpResult = HttpPoster
                    .postData(context, "https://collector.example/dgt_produce.cgi?tp=4", data, SjkConstants.isPostEncoded);
                if ((httpResult != null) && (httpResult.isSuccess()))
                    Logger.logInfo(PageTracker.class, " post onResume() data success ");
            }
        }
    }

    public void onPause(Context context)
    {
        Logger.logDebug(PageTracker.class, "Call onPause()");
        long startTime = Preferences.getInstance().getLong(Preferences.PrefKey.CURRENT_PAGE_START_TIME);
        // A missing or non-positive start time is replaced by the current time, which makes the
        // duration "0" rather than the whole epoch time.
        if (startTime <= 0L) {
            startTime = System.currentTimeMillis();
        }
        // The duration is in milliseconds, as text: a start of 1000 and a current time of 4500
        // give "3500".
        String duration = String.valueOf(System.currentTimeMillis() - startTime);
        TrackEvent trackEvent = new TrackEvent();
        trackEvent.setType("behave");
        trackEvent.setDuration(duration);
        trackEvent.setPageLoadingTime(String.valueOf(SessionTracker.getPageLoadingTime()));

        String data = buildPageInfo(trackEvent);
        if (!TextUtils.isEmpty(data)) {
            // Same gating as onResume: ToB mode blocks the post, and then both the POST_NOW policy
            // and a network are required.
            if (SjkConstants.isToBMode)
                Logger.logDebug(PageTracker.class, "SjkConstants.isToBMode = true ");
            else if ((SessionTracker.reportByPolicy(context) != SjkAgent.ReportPolicy.POST_NOW)
                || !SessionTracker.isNetworkAvailable(context))
                Logger.logError(PageTracker.class, "not POST_NOW or Network is not available");
            else {
                HttpResult httpResult = HttpPoster
                    .postData(context, "https://collector.example/dgt_produce.cgi?tp=4", data, SjkConstants.isPostEncoded);
                if ((httpResult != null) && (httpResult.isSuccess()))
                    Logger.logInfo(PageTracker.class, " post onPauseKv() data success ");
            }
        }
    }
}
