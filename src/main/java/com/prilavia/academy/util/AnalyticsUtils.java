/*
 * Builds an analytics event from a name plus string key-value parameters and hands it to
 * SjkAgent.postEvent on send. createEvent starts the chain and addParam calls can be chained; send
 * must come last, or nothing is posted.
 */
package com.prilavia.academy.util;

import android.content.Context;

import com.bratador.analysis.SjkAgent;

import java.util.HashMap;

/**
 * 事件统计工具
 */

public class AnalyticsUtils {
    public static EventBuilder createEvent(String eventName, Context context) {
        return new EventBuilder(eventName, context);
    }

    public static class EventBuilder {
        private String eventName;
        private Context context;
        private HashMap params;

        public EventBuilder(String eventName, Context context) {
            this.eventName = eventName;
            this.context = context;
            params = new HashMap();
        }

        public EventBuilder addParam(String key, String value) {
            // Adding a key that is already present replaces its earlier value.
            params.put(key, value);
            return this;
        }

        public void send() {
            SjkAgent.postEvent(context, eventName, params);
        }
    }
}
