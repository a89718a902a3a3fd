/*
 * Global mutable settings and state flags read across the package: logging switches, report
 * policy, encoding switches, network timeouts and A/B test holders. All are plain statics with no
 * synchronization.
 */
package com.bratador.analysis;

import com.bratador.analysis.abtest.ABTestConfig;
import com.bratador.analysis.abtest.ABTestGroup;
import com.bratador.analysis.abtest.AbTestVersion;

public class SjkConstants
{
    /**
     * Master switch for all Logger output.
     */
    public static boolean isDebug = false;

    /**
     * At Info, Logger drops debug messages.
     */
    public static SjkAgent.LogLevel logLevel = SjkAgent.LogLevel.Info;

    public static ABTestConfig abTestConfig = new ABTestConfig();

    public static ABTestGroup abTestGroup = new ABTestGroup();

    public static AbTestVersion abTestVersion = new AbTestVersion();

    /**
     * When true, event, page and JS posts are skipped; crash and playback posts are not.
     */
    public static boolean isToBMode = false;

    public static int uploadVersion = 1;

    public static boolean isInitialized = false;

    /**
     * Cleared by the crash handler before it reports.
     */
    public static boolean isPaused = false;

    public static boolean isCrashHandled = false;

    /**
     * The encoded flag passed by the event, page and playback posts.
     */
    public static boolean isPostEncoded = true;

    public static boolean isUrlEncoded = true;

    public static boolean isLogEnabled = false;

    public static int sessionCount = 0;

    public static int connectTimeout = 5000;

    public static int readTimeout = 3000;

    public static SjkAgent.ReportPolicy postPolicy = SjkAgent.ReportPolicy.POST_NOW;

    public static String fieldSeparator = "@_@";
}
