/*
 * Static entry points for aspect-injected calls at touch dispatch and activity pause and resume.
 * Each active hook reads the auto-collect flag from Preferences on every call. Only when that flag
 * is true does it forward to ClickTracker or SjkAgent. Any exception from reading the flag or
 * forwarding is caught and logged, so it never reaches the host callback. The menu-item,
 * options-item and dialog-click hooks have empty bodies and do nothing.
 */
package com.bratador.analysis;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.MotionEvent;

/**
 * Aop切面调用的拦截代码
 */

public class AopInterceptor {

    /**
     * Returns SjkConstants.isInitialized unchanged.
     */
    public static boolean getStartMarkStatus(){
        return SjkConstants.isInitialized;
    }

    public static void agentDispatchTouchEvent(Context context, MotionEvent event) {
        try {
            boolean autoCollect = Preferences.getInstance().getBoolean(Preferences.PrefKey.IS_AUTO_COLLECT_DATA);
            Logger.logInfo(AopInterceptor.class, "agentDispatchTouchEvent -- sjk auto collect data  is " + autoCollect);
            if(autoCollect){
                // Only ACTION_DOWN is tracked, so one tap gives one click record and the move and
                // up events of the same gesture are ignored.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.logDebug(AopInterceptor.class, "sjk " + "Aop context -- agentDispatchTouchEvent");
                        ClickTracker.trackClick(context, event);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logger.logError(AopInterceptor.class, "sjk " + "Aop context -- agentDispatchTouchEvent -- " + e.getMessage());
        }
    }

    public static void agentOnPauseEvent(Context context) {

        try {
            boolean autoCollect = Preferences.getInstance().getBoolean(Preferences.PrefKey.IS_AUTO_COLLECT_DATA);
            Logger.logInfo(AopInterceptor.class, "agentOnPauseEvent -- sjk auto collect data  is " + autoCollect);
            if(autoCollect){
                Logger.logDebug(AopInterceptor.class, "sjk " + "Aop context -- agentOnPauseEvent");
                SjkAgent.onPause(context);
            }
        } catch (Exception e) {
            Logger.logError(AopInterceptor.class, "sjk " + "Aop context -- agentOnPauseEvent -- " + e.getMessage());
        }
    }

    public static void agentOnResumeEvent(Context context) {

        Logger.logDebug(AopInterceptor.class, "1111---agent启动onResume");
        try {
            boolean autoCollect = Preferences.getInstance().getBoolean(Preferences.PrefKey.IS_AUTO_COLLECT_DATA);
            Logger.logInfo(AopInterceptor.class, "agentOnResumeEvent -- sjk auto collect data  is " + autoCollect);
            // This early return also skips the trailing log line at the end of the method. An
            // exception, by contrast, is caught here and the trailing log still runs.
            if(!autoCollect) return;
            Logger.logDebug(AopInterceptor.class, "sjk " + "Aop context -- agentOnResumeEvent");
            SjkAgent.onResume(context);
        } catch (Exception e) {
            Logger.logError(AopInterceptor.class, "sjk " + "Aop context -- agentOnResumeEvent -- " + e.getMessage());
        }
        Logger.logDebug(AopInterceptor.class, "2222---agent启动onResume");
    }

    public static void agentOnMenuItemClickEvent(MenuItem item) {

    }
    public static void agentOnOptionsItemSelectedEvent(MenuItem item) {
    }

    public static void agentOnClickEvent(DialogInterface dialog, int which) {

    }
}
