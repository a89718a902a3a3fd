/*
 * Stand-in for the Alibaba real-person verification SDK (com.alibaba.security.rp), not the real one.
 * No verification service is reached: start() answers AUDIT_NOT (not verified) on the main thread
 * after the call returns, unless a test set another answer with setAuditResult.
 */
package com.alibaba.security.rp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPSDK {

    public enum AUDIT {
        AUDIT_NOT,
        AUDIT_PASS,
        AUDIT_FAIL,
        AUDIT_IN_AUDIT,
        AUDIT_EXCEPTION
    }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit);
    }

    private static AUDIT auditResult = AUDIT.AUDIT_NOT;

    public static void initialize(Context context) {
        // Nothing to set up: no service is reached.
    }

    /** For tests: the answer the next start() calls give (null resets it to AUDIT_NOT). */
    public static void setAuditResult(AUDIT result) {
        auditResult = result != null ? result : AUDIT.AUDIT_NOT;
    }

    /**
     * This stub ignores verifyToken and context, whereas the real SDK uses the token to start the
     * verification it reports on.
     */
    public static void start(String verifyToken, Context context, final RPCompletedListener listener) {
        final AUDIT result = auditResult;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAuditResult(result);
                }
            }
        });
    }
}
