/*
 * Wraps android.util.Log under the single tag "SjkLog", prefixing each message with the caller
 * class's canonical name. Nothing is printed unless SjkConstants.isDebug is true, and info and
 * debug output are further filtered by SjkConstants.logLevel.
 */
package com.bratador.analysis;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger
{
    private static final String LOG_TAG = "SjkLog";

    /**
     * Returns the writer itself; callers get the trace text through toString.
     */
    private static StringWriter getStackTraceString(Exception exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        return sw;
    }

    /**
     * The error-level methods ignore logLevel and depend only on isDebug.
     */
    public static void logException(Class<?> context, Exception exception)
    {
        if (SjkConstants.isDebug)
            Log.e(LOG_TAG, context.getCanonicalName() + " : " + getStackTraceString(exception).toString());
    }

    public static void logInfo(Class<?> context, String message)
    {
        // Info messages are dropped at the Warn or Error level.
        if ((!SjkConstants.isDebug) || (SjkConstants.logLevel == SjkAgent.LogLevel.Warn) || (SjkConstants.logLevel == SjkAgent.LogLevel.Error))
            return;
        Log.i(LOG_TAG, context.getCanonicalName() + " : " + message);
    }

    public static void logErrorWithException(Class<?> context, String message, Exception exception)
    {
        if (SjkConstants.isDebug) {
            Log.e(LOG_TAG, context.getCanonicalName() + " : " + message + " : " + getStackTraceString(exception).toString());
        }
    }

    public static void logDebug(Class<?> context, String message)
    {
        // Debug output needs a level other than Info, Warn and Error. With the default level,
        // Info, debug messages stay hidden even when isDebug is set.
        if ((!SjkConstants.isDebug) || (SjkConstants.logLevel == SjkAgent.LogLevel.Info) || (SjkConstants.logLevel == SjkAgent.LogLevel.Warn) || (SjkConstants.logLevel == SjkAgent.LogLevel.Error))
            return;
        Log.d(LOG_TAG, context.getCanonicalName() + " : " + message);
    }

    public static void logError(Class<?> context, String message)
    {
        if (SjkConstants.isDebug)
            Log.e(LOG_TAG, context.getCanonicalName() + " : " + message);
    }
}
