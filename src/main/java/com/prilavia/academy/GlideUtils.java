package com.prilavia.academy;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Each cast assumes Glide returns a GlideRequests; any other request manager type throws
 * ClassCastException.
 */
public final class GlideUtils {
    /**
     * Returns a request manager for the given context.
     *
     * @param context Any context.
     */
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }

    /**
     * Returns a request manager for the given activity.
     *
     * @param activity The activity to use.
     */
    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * Returns a request manager for the given fragment.
     *
     * @param fragment The fragment to use.
     */
    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }
}
