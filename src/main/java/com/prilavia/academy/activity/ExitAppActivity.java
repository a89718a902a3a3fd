/*
 * Ends the process: the activity finishes at once and calls System.exit 500 ms later. Touch and
 * lifecycle events are reported to AopInterceptor.
 */
package com.prilavia.academy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.bratador.analysis.AopInterceptor;

/**
 * 退出App
 */
public class ExitAppActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        // The Handler is created on the main thread, so the exit runs on its looper after the
        // finish has been processed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 500);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        AopInterceptor.agentDispatchTouchEvent(this, ev);
        // While the interceptor's start mark is set, every touch is consumed here and never
        // reaches the views.
        if (AopInterceptor.getStartMarkStatus()) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onResume() {
        AopInterceptor.agentOnResumeEvent(this);  /**加入统计 */
        super.onResume();
    }

    @Override
    protected void onPause() {
        AopInterceptor.agentOnPauseEvent(this);  /**加入统计 */
        super.onPause();
    }
}
