/*
 * Keeps one process-wide Activity behind a weak reference, so holding it never keeps that Activity
 * alive; getActivity returns null before any set or once the Activity is collected.
 */
package com.bratador.analysis;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityHolder {

    private static ActivityHolder instance = new ActivityHolder();
    private WeakReference<Activity> activityRef;

    private ActivityHolder() {
    }

    public static ActivityHolder getInstance() {
        return instance;
    }

    public void setActivity(Activity acticity) {
        activityRef = new WeakReference<Activity>(acticity);
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

}
