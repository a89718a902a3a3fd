/*
 * Posts a playback TrackEvent built from the event parameters and the attribute query, sending it
 * only under the POST_NOW policy with an available network. It does not check ToB mode, so
 * playback events are posted in that mode as well.
 */
package com.bratador.analysis;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;

class PlaybackEventPoster
{
    private Context context;
    /**
     * A single array held by the class and shared by every instance, not one per poster.
     */
    public static JSONArray playbackEvents = new JSONArray();

    public PlaybackEventPoster(Context context) {
        this.context = context;
    }

    private String buildPlaybackEvent(TrackEvent trackEvent)
    {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(ParamsBuilder.buildEventParams(context, trackEvent));
        queryBuilder.append(SessionTracker.getAttributeQuery());
        return queryBuilder.toString();
    }

    public void postPlaybackEvent(TrackEvent trackEvent)
    {
        Logger.logDebug(PlaybackEventPoster.class, "postPlaybackEventInfoKV ");
        // An empty body is skipped silently, without logging.
        String data = buildPlaybackEvent(trackEvent);
        if (!TextUtils.isEmpty(data)) {
            if ((SessionTracker.reportByPolicy(context) != SjkAgent.ReportPolicy.POST_NOW)
                || !SessionTracker.isNetworkAvailable(context))
                Logger.logError(PlaybackEventPoster.class, "postPlaybackEventInfoKV  not POST_NOW or Network is not available");
            else {
                // The encoded flag follows isPostEncoded, as in the page and event posts.
                HttpResult httpResult = HttpPoster
                    .postData(context, "https://collector.example/dgt_produce.cgi?tp=4", data, SjkConstants.isPostEncoded);
                if ((httpResult != null) && (httpResult.isSuccess()))
                    Logger.logInfo(PlaybackEventPoster.class, " post postPlaybackEventInfoKV() data success ");
            }
        }
    }

}
