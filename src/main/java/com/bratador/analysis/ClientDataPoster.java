/*
 * Sends a "startapp" event as URL-style device and session params to the analytics server, only
 * when the report policy is POST_NOW and the network is up; otherwise it logs an error and sends
 * nothing.
 */
package com.bratador.analysis;

import android.content.Context;
import android.text.TextUtils;

class ClientDataPoster {
    private Context context;

    public ClientDataPoster(Context context) {
        this.context = context;
    }

    private String buildParams(TrackEvent event) {
        return ParamsBuilder.build(context, event) + SessionTracker.getAttributeQuery();
    }

    void postClientData() {
        Logger.logDebug(ClientDataPoster.class, "postClientDataKv ");

        TrackEvent event = new TrackEvent();
        event.setEventName("startapp");
        String params = buildParams(event);
        // Empty params mean there is nothing to report, so the policy and network checks are
        // skipped.
        if (TextUtils.isEmpty(params)) {
            return;
        }

        if ((SessionTracker.reportByPolicy(context) == SjkAgent.ReportPolicy.POST_NOW)
                && SessionTracker.isNetworkAvailable(context)) {
            HttpResult message = HttpPoster.postData(context, "https://analytics.example/dgt_produce.cgi?tp=4", params,
                    SjkConstants.isPostEncoded);
            if (message != null && message.isSuccess()) {
                Logger.logInfo(ClientDataPoster.class, " post postClientDataKv() data success ");
            }
        } else {
            Logger.logError(ClientDataPoster.class, "not POST_NOW or Network is not available");
        }
    }
}
