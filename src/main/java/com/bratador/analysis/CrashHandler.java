/*
 * Process-wide handler for uncaught exceptions: it logs the stack trace, sends it as an "error"
 * TrackEvent through SjkAgent, waits a second, and then kills the process. A single instance is
 * shared through getInstance. setContext must be called before a crash so the report has a Context
 * to work with.
 */
package com.bratador.analysis;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static CrashHandler instance;

    private Context context;

    // 保证只有一个CrashHandler实例
    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new CrashHandler();
            return instance;
        }
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        Logger.logError(CrashHandler.class, getStackTraceString(ex));
        // Clears the shared paused flag before reporting.
        SjkConstants.isPaused = false;
        String crashInfo = getStackTraceString(ex);
        Logger.logDebug(CrashHandler.class, "SjkCrashHandler 异常信息：" + crashInfo);

        TrackEvent trackEvent = new TrackEvent();
        trackEvent.setType("error");
        trackEvent.setErrorInfo(crashInfo);
        SjkAgent.postCrashInfo(context, trackEvent);

        // The one-second pause comes before the process is killed. The exception is never passed
        // on to another handler.
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            Logger.logException(CrashHandler.class, e);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Renders the full trace, including causes, into one string that is used for both the log and
     * the report.
     */
    private String getStackTraceString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }

}
