/*
 * A single counter for the current user, loaded once from that user's preferences and written back
 * on every change.
 */
package com.prilavia.academy.model;

import android.content.Context;

import com.prilavia.academy.UserConfigStore;

import java.util.Observable;

/**
 * A user's count of unread IM messages, kept in that user's preferences (local_unread_count) so
 * it survives a restart; observers are told when it changes.
 */
public class UnreadCounter extends Observable {

    private static UnreadCounter instance;

    private final Context context;
    private final String userId;
    private int count;

    private UnreadCounter(Context context, String userId) {
        this.context = context.getApplicationContext();
        this.userId = userId;
        // Starts from the stored count, or from 0 when this user has none yet.
        this.count = UserConfigStore.getUserPrefs(this.context, userId).getInt("local_unread_count", 0);
    }

    /**
     * One counter at a time: asking for another user replaces it.
     */
    public static synchronized UnreadCounter getInstance(Context context, String userId) {
        // Two null user ids count as equal. For example, with a counter for user a, asking for
        // user b builds a new counter from b's stored count, and the old counter's observers are
        // not carried over.
        if (instance == null || (userId == null ? instance.userId != null : !userId.equals(instance.userId))) {
            instance = new UnreadCounter(context, userId);
        }
        return instance;
    }

    public void setCount(int count) {
        // Setting the same count writes nothing and notifies nobody.
        if (this.count != count) {
            this.count = count;
            UserConfigStore.getUserPrefs(context, userId).edit().putInt("local_unread_count", count).apply();
            setChanged();
            notifyObservers(count);
        }
    }

    public int getCount() {
        return count;
    }
}
