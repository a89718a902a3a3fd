/*
 * Runs a static analytics and A/B-test agent for an Android app. init reads the app key and
 * channel from manifest meta-data, stores them in Preferences, starts background requests on a
 * shared thread pool, registers activity lifecycle callbacks and installs a crash handler; every
 * other entry point returns early until init has set initialized. The lifecycle callbacks count
 * resumed activities, track page timing and session time, and switch between the app's normal
 * tracking mode and a mode entered through a launch URI that binds a floating service. Most work
 * is handed to the executor as Runnables that read the context from contextRef only when they run,
 * so a context supplied later replaces the one a queued task will use.
 */
package com.bratador.analysis;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.bratador.analysis.abtest.ABTestGroup;
import com.bratador.analysis.abtest.ABTestViewBean;
import com.bratador.analysis.abtest.AbTestHelper;
import com.bratador.analysis.abtest.AbTestVersion;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SjkAgent {
    /**
     * URI path that handleLaunchUri matches to fetch one A/B test and enter the floating-service
     * mode with uploadVersion 2.
     */
    public static final String PATH_ABTEST = "/abtest";
    /**
     * URI path that handleLaunchUri matches to enter the floating-service mode with uploadVersion
     * 1, without any test request.
     */
    public static final String PATH_MOBILE = "/mobile";
    private static boolean enabled = true;
    /**
     * Created lazily inside the executor tasks of onResume and onPause, using whatever context
     * contextRef holds when the first such task runs.
     */
    private static PageTracker lifecycleTracker;
    /**
     * Holds the last non-null context handed to updateContext; being weak, it does not keep an
     * Activity alive, so get() can return null once that context is collected.
     */
    protected static WeakReference<Context> contextRef;
    /**
     * Set to true only after a non-empty app key has been stored; nearly every other method checks
     * it and logs instead of doing work while it is false.
     */
    protected static boolean initialized = false;

    /**
     * Cached pool, so queued tasks may run at the same time on different threads and in no fixed
     * order relative to each other.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * One connection object is shared by every bind and unbind in this class, so the unbind in
     * onActivityPaused releases the binding made by bindFloatService.
     */
    private static ServiceConnection floatServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.logDebug(SjkFloatService.class, "SjkFloatService  onServiceConnected()");
            SjkFloatService.LocalBinder localBinder = (SjkFloatService.LocalBinder) service;
            SjkFloatService floatService = localBinder.getService();
            // Despite its name, this flag is the visibility value that bindFloatService stored
            // just before binding, so each bind decides whether the float view is shown or hidden.
            if (SjkConstants.isCrashHandled) {
                floatService.setFloatVisible2(View.VISIBLE);
                Logger.logDebug(SjkFloatService.class, "SjkFloatService  View.VISIBLE()");
            } else {
                floatService.setFloatVisible2(View.INVISIBLE);
                Logger.logDebug(SjkFloatService.class, "SjkFloatService  View.INVISIBLE()");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Sets up the agent once per process. Any missing piece of app-key configuration returns
     * before initialized is set, leaving every other entry point inert; a later call can then try
     * again. The whole body is wrapped so no exception reaches the host app.
     */
    public static void init(Context context) {
        try {
            // A second call after a successful init does nothing but log.
            if (initialized) {
                Logger.logInfo(SjkAgent.class, "bratador sdk initial success!");
                return;
            }
            // The context and SessionTracker are set up before the app key is checked, so they are
            // in place even when init later returns early.
            updateContext(context);
            SessionTracker.init(context);
            ApplicationInfo appInfo;
            try {
                // GET_META_DATA is needed; without it the returned ApplicationInfo carries no
                // metaData bundle.
                appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logError(SjkAgent.class, "appKey  are required");
                return;
            }
            if (appInfo == null) {
                Logger.logError(SjkAgent.class, "get appInfo fail ,请配置AppKey");
                return;
            }
            Bundle metaData = appInfo.metaData;
            if (metaData == null) {
                Logger.logError(SjkAgent.class, "get metaData fail ,请配置AppKey");
                return;
            }
            //初始化appKey
            Object appKeyObj = metaData.get("BRATADOR_APPKEY");
            String appKey;
            if (appKeyObj == null) {
                Logger.logError(SjkAgent.class, "appKey  are required");
                return;
            } else {
                // toString is used because the Bundle holds whatever type the manifest value
                // parsed to, for example a number when the key is all digits.
                appKey = appKeyObj.toString();
                if (TextUtils.isEmpty(appKey)) {
                    Logger.logError(SjkAgent.class, "appKey  are required");
                    return;
                }
            }
            Preferences.getInstance().setString(Preferences.PrefKey.APP_KEY, appKey);
            // The launch scheme is derived from the key: an app key of "abc" yields "sjk.abc",
            // which handleLaunchUri compares with the incoming URI scheme.
            Preferences.getInstance().setString(Preferences.PrefKey.APP_SCHEME, "sjk." + appKey);

            //初始化channel
            Object channelObj = metaData.get("BRATADOR_CHANNEL");
            String channel;
            // The channel is optional: a missing or empty value is logged and stored as an empty
            // string, and init carries on.
            if (channelObj == null) {
                Logger.logError(SjkAgent.class, "appChannel  are required");
                channel = "";
            } else {
                channel = channelObj.toString();
            }
            if (TextUtils.isEmpty(channel)) {
                Logger.logError(SjkAgent.class, "appChannel  are required");
                channel = "";
            }
            Preferences.getInstance().setString(Preferences.PrefKey.APP_CHANNEL, channel);

            // Must be set before the calls below, since each of them returns early while
            // initialized is false.
            initialized = true;

            //更新在线配置信息
            refreshOnlineConfig();
            postClientDataKv();
            // The switch is read from stored Preferences; the config refresh just queued runs in
            // the background and may not have finished, so this decision can rest on the value
            // saved in an earlier run.
            if (Preferences.getInstance().getBoolean(Preferences.PrefKey.ABTEST_CONFIG_IS_START) && !SjkConstants.isToBMode) {
                //获取所有AB Test测试信息
                postABTestGetAllTestContent();
            }

            try {
                ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        Logger.logDebug(SjkAgent.class, "onActivityCreated()");
                        // Marks the start of page loading; recordPageLoadingTime in
                        // onActivityResumed closes the interval.
                        SessionTracker.recordPageLoadingStart();
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        Logger.logDebug(SjkAgent.class, "onActivityStarted()");
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        Logger.logDebug(AopInterceptor.class, "3333---system启动onResume");
                        SessionTracker.recordPageLoadingTime();
                        ActivityHolder.getInstance().setActivity(activity);
                        Logger.logDebug(SjkAgent.class, "onActivityResumed() -- activity.getLocalClassName() = " + activity.getLocalClassName());
                        // Activities whose class name contains the SDK package never replace the
                        // stored context, so tasks keep the host app's activity.
                        if (!activity.getLocalClassName().contains("com.bratador.analysis")) {
                            updateContext(activity);
                        }

                        // Counts resumed activities: each resume adds one and each pause subtracts
                        // one, so zero means no activity is in the foreground.
                        SjkConstants.sessionCount++;
                        Logger.logDebug(SjkAgent.class, "onActivityResumed    SjkConstants.activityCount = " + SjkConstants.sessionCount);
                        if (!SjkConstants.isToBMode) {
                            // Launch URIs are only processed outside the floating-service mode;
                            // once a launch switches isToBMode on, later resumes of the same
                            // intent are not processed again.
                            handleLaunchUri(activity);
                        }
                        Logger.logDebug(SjkAgent.class, "onActivityResumed    SjkConstants.isToBMode = " + SjkConstants.isToBMode);
                        // Read again rather than reusing the earlier check, because
                        // handleLaunchUri may have just turned the mode on.
                        if (SjkConstants.isToBMode) {
                            // The SDK's own screens bind with the float view hidden; any host
                            // activity binds with it shown.
                            if (activity.getLocalClassName().contains("com.bratador.analysis")) {
                                Logger.logDebug(SjkFloatService.class, "bindService = onActivityResumed -- com.bratador.analysis visible = false");
                                bindFloatService(activity, false);
                            } else {
                                Logger.logDebug(SjkFloatService.class, "bindService = onActivityResumed -- com.bratador.analysis visible = true");
                                bindFloatService(activity, true);
                                // uploadVersion 2 is set only by the A/B-test launch path, so
                                // views are refreshed on each host activity only in that sub-mode.
                                if (SjkConstants.uploadVersion == 2) {
                                    AbTestHelper.refreshABTestViews();
                                }
                            }
                        } else {
                            Logger.logDebug(SjkAgent.class, "onActivityResumed    PLAYBACK_VIDEO_CONFIG_IS_START = " + Preferences.getInstance().getBoolean(Preferences.PrefKey.PLAYBACK_VIDEO_CONFIG_IS_START));
                            if (Preferences.getInstance().getBoolean(Preferences.PrefKey.PLAYBACK_VIDEO_CONFIG_IS_START)) {
                                //启动录屏服务
                                Logger.logDebug(SjkAgent.class, "onActivityResumed    SjkConstants.isStartVideoPlaybackService = " + SjkConstants.isPaused);
                                // isPaused acts as a started flag: it is set when the recording
                                // service is started so further resumes skip it, and cleared in
                                // onActivityPaused once no activity remains resumed.
                                if (!SjkConstants.isPaused) {
                                    SjkConstants.isPaused = true;
                                    activity.startService(new Intent(activity, VideoPlaybackService.class));
                                }
                            }
                            Logger.logDebug(SjkAgent.class, "onActivityResumed    ABTEST_CONFIG_IS_START = " + Preferences.getInstance().getBoolean(Preferences.PrefKey.ABTEST_CONFIG_IS_START));

                            if (Preferences.getInstance().getBoolean(Preferences.PrefKey.ABTEST_CONFIG_IS_START)) {
                                // Applies the fetched A/B test versions to the UI on every resume
                                // while the stored A/B switch is on.
                                AbTestHelper.applyABTestVersionUI();
                            }
                        }

                        Logger.logDebug(AopInterceptor.class, "4444---system启动onResume");
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        Logger.logDebug(SjkAgent.class, "onActivityPaused()-- activity.getLocalClassName() = " + activity.getLocalClassName());
                        // Decremented immediately; the delayed tasks below read the counter later
                        // to tell a screen switch from leaving the app.
                        SjkConstants.sessionCount--;
                        if (SjkConstants.isToBMode) {
                            Logger.logDebug(SjkFloatService.class, "unbindService = SjkAgent -- unbind");
                            // Releases the binding made on resume through the shared connection.
                            activity.unbindService(floatServiceConnection);
                            // The 200 ms wait gives the next activity's onActivityResumed time to
                            // bump the counter. Example: A pauses (1 to 0), B resumes (0 to 1)
                            // within the wait, the task reads 1 and does nothing; if nothing
                            // resumes, it reads 0.
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    Logger.logDebug(SjkAgent.class, "onActivityPaused()-- activity.getLocalClassName() = " + activity.getLocalClassName() + "     SjkConstants.activityCount = " + SjkConstants.sessionCount);

                                    if (SjkConstants.sessionCount == 0) {
                                        Logger.logDebug(SjkFloatService.class, "bindService = onActivityPaused -- com.bratador.analysis visible = false");
                                        // With no activity resumed, the service is bound again but
                                        // told to hide its float view.
                                        bindFloatService(activity, false);
                                    }
                                }
                            });
                        } else {
                            // Same 200 ms wait as the other branch, so only a real move to the
                            // background ends the session.
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    if (SjkConstants.sessionCount == 0) {
                                        // Saves the session time only once no activity is resumed
                                        // after the wait.
                                        SessionTracker.saveSessionTime(0);

                                        boolean playbackStarted = Preferences.getInstance().getBoolean(Preferences.PrefKey.PLAYBACK_VIDEO_CONFIG_IS_START);
                                        Logger.logDebug(SjkAgent.class, " onActivityPaused1    PLAYBACK_VIDEO_CONFIG_IS_START = " + playbackStarted);
                                        if (playbackStarted) {
                                            Logger.logDebug(SjkAgent.class, " onActivityPaused2    PLAYBACK_VIDEO_CONFIG_IS_START = " + playbackStarted);
                                            // Clears the started flag so the next
                                            // onActivityResumed starts the recording service
                                            // again.
                                            SjkConstants.isPaused = false;
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        Logger.logDebug(SjkAgent.class, "onActivitySaveInstanceState()");
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        Logger.logDebug(SjkAgent.class, "onActivityDestroyed()");
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        Logger.logDebug(SjkAgent.class, "onActivityStopped()");
                    }
                });
            } catch (Exception e) {
                Logger.logErrorWithException(SjkAgent.class, "bratador  sdk init registerActivityLifecycleCallbacks err  = ", e);
            }

            try {
                CrashHandler crashHandler = CrashHandler.getInstance();
                crashHandler.setContext(context);
                // Replaces the process-wide default handler, so uncaught exceptions on any thread
                // go to CrashHandler, which receives the init context first.
                Thread.setDefaultUncaughtExceptionHandler(crashHandler);
            } catch (Exception e) {
                Logger.logErrorWithException(SjkAgent.class, "bratador  sdk init crashHandler err  = ", e);
            }

            // Runs on the calling thread; only the upload itself is handed to the executor, inside
            // postPlaybackVideos.
            uploadPlaybackCache();

            Logger.logInfo(SjkAgent.class, "bratador  sdk initial success!");
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "bratador  sdk init err  = ", e);
        }
    }

    /**
     * Works before init, since it only sets the debug flag.
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        try {
            SjkConstants.isDebug = debugEnabled;
            Logger.logInfo(SjkAgent.class, "set debug module success");
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "setDebugEnabled err  = ", e);
        }
    }

    /**
     * Queues OnlineConfigUpdater.updateOnlineConfigV2; handleLaunchUri calls this one, while init
     * calls refreshOnlineConfig, which uses updateOnlineConfig instead.
     */
    static void updateOnlineConfig() {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.logDebug(SjkAgent.class, "Call updateOnlineConfig");
                    // The context is read when the task runs; if it has been collected by then,
                    // the updater is built with null.
                    new OnlineConfigUpdater(contextRef.get()).updateOnlineConfigV2();
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "updateOnlineConfig err  = ", e);
        }
    }

    /**
     * Queues OnlineConfigUpdater.updateOnlineConfig in the background; init calls it right after
     * setting initialized.
     */
    static void refreshOnlineConfig() {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.logDebug(SjkAgent.class, "Call updateOnlineConfig");
                    new OnlineConfigUpdater(contextRef.get()).updateOnlineConfig();
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "updateOnlineConfig err  = ", e);
        }
    }

    /**
     * Manual page-tracking hook; stores the context and forwards to the shared PageTracker on a
     * worker thread.
     */
    public static void onResume(Context context) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            updateContext(context);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The tracker is created on a worker thread with the context current at that
                    // moment and reused by every later onResume and onPause.
                    if (lifecycleTracker == null) {
                        lifecycleTracker = new PageTracker(contextRef.get());
                    }
                    lifecycleTracker.onResume(contextRef.get());
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "onResume err  = ", e);
        }
    }

    /**
     * Counterpart of onResume; both use the same lazily created PageTracker, so page timing spans
     * matching resume and pause calls.
     */
    public static void onPause(Context context) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            updateContext(context);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (lifecycleTracker == null) {
                        lifecycleTracker = new PageTracker(contextRef.get());
                    }
                    lifecycleTracker.onPause(contextRef.get());
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "onPause err  = ", e);
        }
    }

    /**
     * Posts a named event with an optional map of extra values; an empty or null eventType is
     * rejected before anything is queued.
     */
    public static void postEvent(Context context, final String eventType, final HashMap<String, String> map) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            updateContext(context);
            if (TextUtils.isEmpty(eventType)) {
                Logger.logError(SjkAgent.class, "Valid eventType is required");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.logDebug(SjkAgent.class, "Call postEvent(event_id)");
                    // The map is handed over by reference, so entries the caller changes before
                    // the task runs may be seen by the poster.
                    EventInfoPoster eventInfoPoster = new EventInfoPoster(contextRef.get(), map);
                    TrackEvent eventBean = new TrackEvent();
                    eventBean.setEventName(eventType);
                    eventInfoPoster.postEventInfo(eventBean);
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "postEvent err  = ", e);
        }
    }

    /**
     * Posts an event object built elsewhere, with no name check, through the same poster as
     * postEvent but without an extra map.
     */
    static void postEventBean(Context context, final TrackEvent eventBean) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            updateContext(context);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.logDebug(SjkAgent.class, "Call postEvent(event_id)");
                    new EventInfoPoster(contextRef.get()).postEventInfo(eventBean);
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "postEvent err  = ", e);
        }
    }

    /**
     * Forwards a raw map gathered from JavaScript to JsInfoPoster on a worker thread.
     */
    static void postJsData(Context context, final HashMap jsDataMap) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            updateContext(context);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    new JsInfoPoster(contextRef.get()).postJsInfo(jsDataMap);
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "postJsData err  = ", e);
        }
    }

    /**
     * Stores one user attribute synchronously through SessionTracker. Keys get an "a_" prefix, so
     * key "age" is saved as "a_age"; an empty key is rejected, but the value is passed on even
     * when null.
     */
    public static void setAttribute(Context context, String key, String value) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            updateContext(context);
            if (TextUtils.isEmpty(key)) {
                Logger.logError(SjkAgent.class, "Valid Attribute key is required");
                return;
            }

            SessionTracker.saveAttribute("a_" + key, value);
            Logger.logInfo(SjkAgent.class, "set attribute success!");
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "setAttribute err  = ", e);
        }
    }

    /**
     * Map form of setAttribute: every key gets the same "a_" prefix, so {"city": v} is saved as
     * {"a_city": v}, and a null or empty map is rejected.
     */
    public static void setAttribute(Context context, HashMap<String, String> map) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            updateContext(context);
            if (map == null || map.isEmpty()) {
                Logger.logError(SjkAgent.class, "Valid Attribute key is required");
                return;
            }

            // A new map is built so the caller's map is left with its original keys.
            HashMap<String, String> attrMap = new HashMap<>();
            for (Map.Entry<String, String> pair : map.entrySet()) {
                attrMap.put("a_" + pair.getKey(), pair.getValue());
            }
            SessionTracker.saveAttributes(attrMap);
            Logger.logInfo(SjkAgent.class, "set attribute map success!");
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "setAttribute err  = ", e);
        }
    }

    /**
     * Uploads cached recordings left in the external cache directory. It only acts outside the
     * floating-service mode and while the stored recording switch is on.
     */
    static void uploadPlaybackCache() {
        if (SjkConstants.isToBMode || !Preferences.getInstance().getBoolean(Preferences.PrefKey.PLAYBACK_VIDEO_CONFIG_IS_START)) {
            return;
        }

        File cachePath = new File(SessionTracker.getExternalCachePath(contextRef.get()));
        // listFiles returns null when the directory is missing or unreadable, which is treated
        // like an empty cache.
        File[] allFiles = cachePath.listFiles();
        if (allFiles != null) {
            Logger.logDebug(SjkAgent.class, "ftp  allFiles = " + allFiles.length);
            if (allFiles.length > 0) {
                // isLogEnabled is set to true by postPlaybackVideos once an upload task runs, and
                // nothing in this class sets it back, so the cache is uploaded at most once per
                // process through this path.
                if (!SjkConstants.isLogEnabled) {
                    postPlaybackVideos(allFiles);
                }
            }
        }
    }

    /**
     * Keeps the previous context when given null, so callers may pass null without losing the
     * stored one.
     */
    static void updateContext(Context context) {
        try {
            if (context != null) {
                contextRef = new WeakReference<>(context);
            }
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "updateContent err  = ", e);
        }
    }

    /**
     * Stores the report policy both in memory and in Preferences as a number: POST_ONSTART becomes
     * 0, POST_INTERVAL becomes 2, and POST_NOW, like any other value including null, becomes 1.
     */
    static void setDefaultReportPolicy(Context context, ReportPolicy reportPolicy) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            SjkConstants.postPolicy = reportPolicy;
            int policy = 1;
            if (reportPolicy == ReportPolicy.POST_ONSTART) {
                policy = 0;
            } else if (reportPolicy == ReportPolicy.POST_INTERVAL) {
                policy = 2;
            }
            Preferences.getInstance().setInt(Preferences.PrefKey.DEFAULT_REPORT_POLICY, policy);
            Logger.logDebug(SjkAgent.class, "setDefaultReportPolicy = " + reportPolicy);
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "setDefaultReportPolicy err  = ", e);
        }
    }

    /**
     * Queues the client data post; init calls it once right after initialized is set.
     */
    static void postClientDataKv() {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    new ClientDataPoster(contextRef.get()).postClientData();
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "postClientDataKv err  = ", e);
        }
    }

    /**
     * Queues one recording-related event to PlaybackEventPoster.
     */
    static void postPlaybackInfo(final TrackEvent eventBean) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.logDebug(SjkAgent.class, "Call postPlaybackInfoEvent(eventBean)");
                    new PlaybackEventPoster(contextRef.get()).postPlaybackEvent(eventBean);
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "postPlaybackInfoEvent err  = ", e);
        }
    }

    /**
     * Uploads the given files with FtpUploader, but only on Wi-Fi; the Wi-Fi check runs on the
     * calling thread, and when it fails nothing is marked, so a later call can try again.
     */
    static void postPlaybackVideos(final File[] files) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            if (!SessionTracker.isWifiConnected(contextRef.get())) {
                Logger.logDebug(SjkAgent.class, "network is not wifi");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Set inside the task, so a second uploadPlaybackCache call made before this
                    // task starts can still queue another upload.
                    SjkConstants.isLogEnabled = true;
                    Logger.logDebug(SjkAgent.class, "Call postPlaybackVideoEvent(eventBean)");
                    FtpUploader ftpUploader = new FtpUploader();
                    ftpUploader.uploadFiles(files);
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "postPlaybackVideoEvent err  = ", e);
        }
    }

    /**
     * Lets web content report data: turns on JavaScript for the given WebView and exposes an
     * App2JavaScript bound to this call's context under the name "SjkMobile".
     */
    public static void trackWebView(Context context, WebView webView) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            updateContext(context);
            if (webView == null) {
                Logger.logError(SjkAgent.class, "webView is null");
                return;
            }

            webView.getSettings().setJavaScriptEnabled(true);
            // Page scripts reach the bridge under the name "SjkMobile", which web code must use
            // exactly.
            webView.addJavascriptInterface(new App2JavaScript(context), "SjkMobile");
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "trackWebView err  = ", e);
        }
    }

    /**
     * Unlike most posters, this one uses the context passed in rather than contextRef, so the
     * report uses the caller's context even if the stored one is gone.
     */
    static void postCrashInfo(final Context context, final TrackEvent eventBean) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    new CrashInfoPoster(context).postCrashInfo(eventBean);
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "postCrashInfo err  = ", e);
        }
    }

    /**
     * Queues a mark post; the callback is handed straight to MarkInfoPoster, which alone decides
     * when it fires.
     */
    static void postMark(final MarkBean clickMarkBean, final AsyncResultHandler callback) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    new MarkInfoPoster(contextRef.get(), callback).postMarkInfo(clickMarkBean);
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "postMark err  = ", e);
        }
    }

    /**
     * Same pattern as postMark but posts bar-chart data through BarChartPoster with the caller's
     * callback.
     */
    static void postMarkBarChart(final MarkBean clickMarkBean, final AsyncResultHandler callback) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    new BarChartPoster(contextRef.get(), callback).postMarkBarChartJson(clickMarkBean);
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "postMarkBarChart err  = ", e);
        }
    }

    /**
     * Fetches every A/B test and appends them to SjkConstants.abTestConfig. The response is a JSON
     * array of tests, each holding test_id, url and versions; each version has version_id and a
     * version_config array of per-view overrides keyed by element_tag.
     */
    static void postABTestGetAllTestContent() {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.logDebug(SjkAgent.class, "Call postABTestGetAllTestContent");
                    new AbTestRequester(contextRef.get(), new AsyncResultHandler() {
                        @Override
                        public void onSuccess(RequestResult requestResult) {
                            try {
                                JSONArray testListJsonArray = new JSONArray(requestResult.getData());
                                for (int i = 0; i < testListJsonArray.length(); i++) {
                                    // Each element is read as a string and parsed again, so array
                                    // entries may be JSON objects or JSON-encoded strings.
                                    JSONObject testJsonData = new JSONObject(testListJsonArray.getString(i));

                                    ABTestGroup abTestExperimentBean = new ABTestGroup();
                                    abTestExperimentBean.setTestId(testJsonData.getString("test_id"));
                                    abTestExperimentBean.setPageName(testJsonData.getString("url"));

                                    JSONArray jsonArray = null;
                                    try {
                                        // A missing or malformed versions field is logged, and the
                                        // group is still added below with an empty version list.
                                        jsonArray = new JSONArray(testJsonData.getString("versions"));
                                    } catch (JSONException exception) {
                                        Logger.logException(SjkAgent.class, exception);
                                    }
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject versionJsonData = new JSONObject(jsonArray.getString(j));
                                            AbTestVersion abTestVersion = new AbTestVersion();
                                            // Fetched versions all start unselected.
                                            abTestVersion.setSelected(false);
                                            abTestVersion.setVersionId(versionJsonData.getString("version_id"));
                                            JSONArray jsonArray2 = null;
                                            try {
                                                // A JSON error in any config entry skips the rest of
                                                // that version's config, but the version is still
                                                // added to the group with the entries parsed so far.
                                                jsonArray2 = new JSONArray(versionJsonData.getString("version_config"));
                                                if (jsonArray2.length() > 0) {
                                                    for (int k = 0; k < jsonArray2.length(); k++) {
                                                        JSONObject versionConfigJsonData = new JSONObject(jsonArray2.getString(k));
                                                        String elementTag = versionConfigJsonData.getString("element_tag");
                                                        // Entries with an empty element_tag are ignored,
                                                        // since the tag is the key that links an override to
                                                        // a view.
                                                        if (!TextUtils.isEmpty(elementTag)) {
                                                            ABTestViewBean abTestViewBean = new ABTestViewBean();
                                                            abTestViewBean.setElementTag(elementTag);
                                                            abTestViewBean.setPageName(abTestExperimentBean.getPageName());
                                                            String text = versionConfigJsonData.getString("text");
                                                            // For every field an empty string means leave the
                                                            // view as it is (Modified false); any other value is
                                                            // applied. Example: "text": "" leaves the text
                                                            // alone, "text": "Buy" sets it.
                                                            if (text.isEmpty()) {
                                                                abTestViewBean.setTextModified(false);
                                                            } else {
                                                                abTestViewBean.setTextModified(true);
                                                                abTestViewBean.setText(text);
                                                            }

                                                            String color = versionConfigJsonData.getString("color");
                                                            if (color.isEmpty()) {
                                                                abTestViewBean.setTextColorModified(false);
                                                            } else {
                                                                abTestViewBean.setTextColorModified(true);
                                                                // Colors must be decimal integer strings, since they
                                                                // go through Integer.parseInt.
                                                                abTestViewBean.setTextColor(Integer.parseInt(color));
                                                            }

                                                            String fontSize = versionConfigJsonData.getString("font_size");
                                                            if (fontSize.isEmpty()) {
                                                                abTestViewBean.setTextSizeModified(false);
                                                            } else {
                                                                abTestViewBean.setTextSizeModified(true);
                                                                // The size must be an integer string, for example
                                                                // "14" becomes 14.0f; the same integer-then-float
                                                                // conversion is used for x and y below.
                                                                abTestViewBean.setTextSize(Float.valueOf(Integer.parseInt(fontSize)));
                                                            }

                                                            String fontFamily = versionConfigJsonData.getString("font_family");
                                                            if (fontFamily.isEmpty()) {
                                                                abTestViewBean.setFontFamilyModified(false);
                                                            } else {
                                                                abTestViewBean.setFontFamilyModified(true);
                                                                abTestViewBean.setFontFamily(fontFamily);
                                                            }

                                                            String backgroundColor = versionConfigJsonData.getString("background_color");
                                                            if (backgroundColor.isEmpty()) {
                                                                abTestViewBean.setBackgroundColorModified(false);
                                                            } else {
                                                                abTestViewBean.setBackgroundColorModified(true);
                                                                abTestViewBean.setBackgroundColor(Integer.parseInt(backgroundColor));
                                                            }

                                                            String width = versionConfigJsonData.getString("width");
                                                            if (width.isEmpty()) {
                                                                abTestViewBean.setWidthModified(false);
                                                            } else {
                                                                abTestViewBean.setWidthModified(true);
                                                                abTestViewBean.setWidth(Integer.parseInt(width));
                                                            }

                                                            String height = versionConfigJsonData.getString("height");
                                                            if (height.isEmpty()) {
                                                                abTestViewBean.setHeightModified(false);
                                                            } else {
                                                                abTestViewBean.setHeightModified(true);
                                                                abTestViewBean.setHeight(Integer.parseInt(height));
                                                            }

                                                            String x = versionConfigJsonData.getString("x");
                                                            if (x.isEmpty()) {
                                                                abTestViewBean.setXModified(false);
                                                            } else {
                                                                abTestViewBean.setXModified(true);
                                                                abTestViewBean.setX(Float.valueOf(Integer.parseInt(x)));
                                                            }

                                                            String y = versionConfigJsonData.getString("y");
                                                            if (y.isEmpty()) {
                                                                abTestViewBean.setYModified(false);
                                                            } else {
                                                                abTestViewBean.setYModified(true);
                                                                abTestViewBean.setY(Float.valueOf(Integer.parseInt(y)));
                                                            }

                                                            // Beans are keyed by element tag, so a second entry
                                                            // with the same tag in one version replaces the
                                                            // first.
                                                            abTestVersion.getViewBeanMap().put(abTestViewBean.getElementTag(), abTestViewBean);
                                                        }
                                                    }
                                                }
                                            } catch (JSONException exception) {
                                                Logger.logException(SjkAgent.class, exception);
                                            }
                                            abTestExperimentBean.getVersionList().add(abTestVersion);
                                            Logger.logDebug(SjkAgent.class, "abTestExperimentBean.getUrl()  = " + abTestExperimentBean.getPageName());
                                        }
                                    }

                                    // Nothing in this method clears the global list first, so each
                                    // call adds its groups after any already present.
                                    SjkConstants.abTestConfig.getGroupList().add(abTestExperimentBean);
                                }

                            } catch (JSONException e) {
                                Logger.logErrorWithException(SjkAgent.class, "testListJsonArray  err = ", e);
                            }

                        }

                        @Override
                        public void onFailure(RequestResult requestResult) {
                            // A failed request is only logged; the global config is left
                            // unchanged.
                            Logger.logError(SjkAgent.class, "postABTestGetAllTestContent callbackInfo err  = " + requestResult.getMessage());
                        }
                    }).getAllTestContent();
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "postABTestGetAllTestContent err  = ", e);
        }
    }

    /**
     * Queues AbTestRequester.getTestContent with the caller's callback; handleLaunchUri uses it
     * after storing the test id in SjkConstants.abTestGroup.
     */
    static void postABTestGetTestContent(final AsyncResultHandler callback) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.logDebug(SjkAgent.class, "Call postABTestGetTestContent");
                    new AbTestRequester(contextRef.get(), callback).getTestContent();
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "postABTestGetTestContent err  = ", e);
        }
    }

    /**
     * Queues AbTestRequester.addVersion, with the result going to the caller's callback.
     */
    static void postABTestAddVersion(final AsyncResultHandler callback) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.logDebug(SjkAgent.class, "Call postABTestAddVersion");
                    new AbTestRequester(contextRef.get(), callback).addVersion();
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "postABTestAddVersion err  = ", e);
        }
    }

    /**
     * Queues AbTestRequester.saveVersions, with the result going to the caller's callback.
     */
    static void postABTestSaveVersionContent(final AsyncResultHandler callback) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.logDebug(SjkAgent.class, "Call postABTestSaveVersionContent");
                    new AbTestRequester(contextRef.get(), callback).saveVersions();
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "postABTestSaveVersionContent err  = ", e);
        }
    }

    /**
     * Queues AbTestRequester.deleteVersion, with the result going to the caller's callback.
     */
    static void postABTestDeleteVersion(final AsyncResultHandler callback) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.logDebug(SjkAgent.class, "Call postABTestDeleteVersion");
                    new AbTestRequester(contextRef.get(), callback).deleteVersion();
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "postABTestDeleteVersion err  = ", e);
        }
    }

    /**
     * Queues a LoginTask with the given account and password; the result goes to the caller's
     * callback.
     */
    static void postLogin(final String account, final String password, final AsyncResultHandler callback) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.logDebug(SjkAgent.class, "Call updateOnlineConfig");
                    new LoginTask(contextRef.get(), account, password, callback).postLogin();
                }
            });
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "postLogin err  = ", e);
        }
    }

    /**
     * Stores the given user bean through SessionTracker on the calling thread; the bean is passed
     * on without checks.
     */
    public static void bindUserInfo(Context context, UserBean userBean) {
        try {
            if (!initialized) {
                Logger.logError(SjkAgent.class, "sdk is not init!");
                return;
            }

            updateContext(context);
            Logger.logInfo(SjkAgent.class, "Bind user info success");
            SessionTracker.saveUserInfo(userBean);
        } catch (Exception e) {
            Logger.logErrorWithException(SjkAgent.class, "bindUserInfo err  = ", e);
        }
    }

    /**
     * Called from onActivityResumed while not in the floating-service mode. It reads the
     * activity's launch URI and, when its scheme equals the stored "sjk." + appKey, dispatches on
     * the path. Example: scheme "sjk.abc", path "/abtest", query testid=7 fetches test 7; path
     * "/mobile" enters the mode at once; any other path does nothing.
     */
    private static void handleLaunchUri(Context context) {
        Logger.logDebug(ClickTracker.class, "MarkViewUtil startSdkService()");
        // Only an Activity carries a launch intent; other contexts are ignored.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent intent = activity.getIntent();
            if (intent == null) {
                return;
            }
            Uri uri = intent.getData();
            if (uri == null) {
                Logger.logDebug(ClickTracker.class, "Uri is empty ");
                return;
            }
            String schemeValue = uri.getScheme();
            if (TextUtils.isEmpty(schemeValue)) {
                Logger.logDebug(ClickTracker.class, "Uri scheme is empty ");
                return;
            }
            // The stored scheme comes from init, so a URI for a different app key is ignored.
            if (schemeValue.equals(Preferences.getInstance().getString(Preferences.PrefKey.APP_SCHEME))) {
                String pathValue = uri.getPath();
                if (TextUtils.isEmpty(pathValue)) {
                    Logger.logDebug(ClickTracker.class, "Uri path is empty ");
                    return;
                }

                Logger.logDebug(ClickTracker.class, "Uri scheme  = " + schemeValue + "    Uri path = " + pathValue);
                if (PATH_ABTEST.equals(pathValue)) {
                    // The test id comes from the "testid" query parameter; without it nothing
                    // changes.
                    String testId = uri.getQueryParameter("testid");
                    if (TextUtils.isEmpty(testId)) {
                        Logger.logDebug(ClickTracker.class, "Uri query testId is empty ");
                        return;
                    }
                    updateOnlineConfig();
                    // The id is stored on the global group before the request is queued.
                    SjkConstants.abTestGroup.setTestId(testId);
                    Logger.logDebug(ClickTracker.class, "启动abtest service");
                    Logger.logDebug(ClickTracker.class, "data.getQuery()  = " + uri.getQuery());
                    Logger.logDebug(ClickTracker.class, "SjkConstants.isToBMode -- " + SjkConstants.isToBMode);
                    postABTestGetTestContent(new AsyncResultHandler() {
                        @Override
                        public void onSuccess(RequestResult requestResult) {
                            Logger.logDebug(ClickTracker.class, "获取abtest试验信息成功 -- " + requestResult.getData());
                            try {
                                JSONObject jsonObject = null;
                                try {
                                    // If the data does not parse, jsonObject stays null and the
                                    // next getString throws into the outer catch, which shows the
                                    // toast.
                                    jsonObject = new JSONObject(requestResult.getData());
                                } catch (JSONException e) {
                                    Logger.logException(ClickTracker.class, e);
                                }
                                String url = jsonObject.getString("url");
                                // Both an empty url and the literal text "null" are stored as an
                                // empty page name.
                                if (TextUtils.isEmpty(url) || "null".equals(url)) {
                                    SjkConstants.abTestGroup.setPageName("");
                                } else {
                                    SjkConstants.abTestGroup.setPageName(url);
                                }

                                JSONObject originJsonData = null;
                                try {
                                    originJsonData = new JSONObject(jsonObject.getString("origin_version"));
                                } catch (JSONException e) {
                                    Logger.logException(ClickTracker.class, e);
                                }

                                JSONArray jsonArray = null;
                                try {
                                    jsonArray = new JSONArray(jsonObject.getString("versions"));
                                } catch (JSONException e) {
                                    Logger.logException(ClickTracker.class, e);
                                }

                                // The origin version fills the global SjkConstants.abTestVersion
                                // with baseline values; every field is required here and must be
                                // numeric where parsed, and each bean is marked unmodified because
                                // these are the starting values.
                                if (originJsonData != null) {
                                    try {
                                        originJsonData.getString("version_url");
                                    } catch (JSONException e) {
                                        Logger.logException(ClickTracker.class, e);
                                    }
                                    SjkConstants.abTestVersion.setPageName(SjkConstants.abTestGroup.getPageName());
                                    JSONArray originJsonArray = new JSONArray(originJsonData.getString("version_config"));
                                    for (int i = 0; i < originJsonArray.length(); i++) {
                                        JSONObject versionJSonData = new JSONObject(originJsonArray.getString(i));
                                        String elementTag = versionJSonData.getString("element_tag");
                                        if (TextUtils.isEmpty(elementTag)) {
                                            continue;
                                        }
                                        ABTestViewBean abTestViewBean = new ABTestViewBean();
                                        abTestViewBean.setElementTag(elementTag);
                                        abTestViewBean.setPageName(SjkConstants.abTestGroup.getPageName());
                                        abTestViewBean.setTextModified(false);
                                        String text = versionJSonData.getString("text");
                                        abTestViewBean.setText(text);
                                        abTestViewBean.setTextColorModified(false);
                                        String color = versionJSonData.getString("color");
                                        abTestViewBean.setTextColor(Integer.parseInt(color));

                                        abTestViewBean.setTextSizeModified(false);
                                        String fontSize = versionJSonData.getString("font_size");
                                        // Font size is parsed as a float here, while the
                                        // per-version values below must be integer strings.
                                        abTestViewBean.setTextSize(Float.parseFloat(fontSize));
                                        abTestViewBean.setFontFamilyModified(false);
                                        String fontFamily = versionJSonData.getString("font_family");
                                        abTestViewBean.setFontFamily(fontFamily);
                                        abTestViewBean.setBackgroundColorModified(false);
                                        String backgroundColor = versionJSonData.getString("background_color");
                                        abTestViewBean.setBackgroundColor(Integer.parseInt(backgroundColor));
                                        abTestViewBean.setWidthModified(false);
                                        String width = versionJSonData.getString("width");
                                        abTestViewBean.setWidth(Integer.parseInt(width));

                                        abTestViewBean.setHeightModified(false);
                                        String height = versionJSonData.getString("height");
                                        abTestViewBean.setHeight(Integer.parseInt(height));

                                        abTestViewBean.setXModified(false);
                                        String x = versionJSonData.getString("x");
                                        abTestViewBean.setX(Integer.parseInt(x));

                                        abTestViewBean.setYModified(false);
                                        String y = versionJSonData.getString("y");
                                        abTestViewBean.setY(Integer.parseInt(y));
                                        // Keyed by element tag, which is how each version's
                                        // override finds its baseline below.
                                        SjkConstants.abTestVersion.getViewBeanMap().put(abTestViewBean.getElementTag(), abTestViewBean);
                                    }
                                }
                                // Each version is built from its overrides; a field left empty is
                                // filled in from the baseline bean with the same tag, so every
                                // bean holds a full set of values. Example: color "" copies the
                                // origin color, color "255" sets 255.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject versionJSonData = new JSONObject(jsonArray.getString(i));
                                        AbTestVersion abTestVersion = new AbTestVersion();
                                        abTestVersion.setSelected(false);
                                        abTestVersion.setVersionId(versionJSonData.getString("version_id"));
                                        abTestVersion.setVersionName(versionJSonData.getString("version_name"));
                                        abTestVersion.setPageName(SjkConstants.abTestGroup.getPageName());
                                        JSONArray versionConfigJsonArray = new JSONArray(versionJSonData.getString("version_config"));
                                        for (int k = 0; k < versionConfigJsonArray.length(); k++) {
                                            JSONObject abTestViewBeanData = new JSONObject(versionConfigJsonArray.getString(k));
                                            String elementTag = abTestViewBeanData.getString("element_tag");
                                            if (TextUtils.isEmpty(elementTag)) {
                                                continue;
                                            }
                                            // Looks up the baseline for this tag in the origin
                                            // version filled just above; the origin block must
                                            // therefore run first.
                                            ABTestViewBean abTestViewBean = (ABTestViewBean) SjkConstants.abTestVersion.getViewBeanMap().get(elementTag);
                                            ABTestViewBean abTestViewBean2 = new ABTestViewBean();
                                            abTestViewBean2.setElementTag(elementTag);
                                            abTestViewBean2.setPageName(SjkConstants.abTestGroup.getPageName());
                                            String text = abTestViewBeanData.getString("text");
                                            if (text.isEmpty()) {
                                                abTestViewBean2.setTextModified(false);
                                                abTestViewBean2.setText(abTestViewBean.getText());
                                            } else {
                                                abTestViewBean2.setTextModified(true);
                                                abTestViewBean2.setText(text);
                                            }

                                            String color = abTestViewBeanData.getString("color");
                                            if (color.isEmpty()) {
                                                abTestViewBean2.setTextColorModified(false);
                                                abTestViewBean2.setTextColor(abTestViewBean.getTextColor());
                                            } else {
                                                abTestViewBean2.setTextColorModified(true);
                                                abTestViewBean2.setTextColor(Integer.parseInt(color));
                                            }

                                            String fontSize = abTestViewBeanData.getString("font_size");
                                            if (fontSize.isEmpty()) {
                                                abTestViewBean2.setTextSizeModified(false);
                                                abTestViewBean2.setTextSize(abTestViewBean.getTextSize());
                                            } else {
                                                abTestViewBean2.setTextSizeModified(true);
                                                abTestViewBean2.setTextSize(Integer.parseInt(fontSize));
                                            }

                                            String fontFamily = abTestViewBeanData.getString("font_family");
                                            if (fontFamily.isEmpty()) {
                                                abTestViewBean2.setFontFamilyModified(false);
                                                abTestViewBean2.setFontFamily(abTestViewBean.getFontFamily());
                                            } else {
                                                abTestViewBean2.setFontFamilyModified(true);
                                                abTestViewBean2.setFontFamily(fontFamily);
                                            }

                                            String backgroundColor = abTestViewBeanData.getString("background_color");
                                            if (backgroundColor.isEmpty()) {
                                                abTestViewBean2.setBackgroundColorModified(false);
                                                abTestViewBean2.setBackgroundColor(abTestViewBean.getBackgroundColor());
                                            } else {
                                                abTestViewBean2.setBackgroundColorModified(true);
                                                abTestViewBean2.setBackgroundColor(Integer.parseInt(backgroundColor));
                                            }

                                            String width = abTestViewBeanData.getString("width");
                                            if (width.isEmpty()) {
                                                abTestViewBean2.setWidthModified(false);
                                                abTestViewBean2.setWidth(abTestViewBean.getWidth());
                                            } else {
                                                abTestViewBean2.setWidthModified(true);
                                                abTestViewBean2.setWidth(Integer.parseInt(width));
                                            }

                                            String height = abTestViewBeanData.getString("height");
                                            if (height.isEmpty()) {
                                                abTestViewBean2.setHeightModified(false);
                                                abTestViewBean2.setHeight(abTestViewBean.getHeight());
                                            } else {
                                                abTestViewBean2.setHeightModified(true);
                                                abTestViewBean2.setHeight(Integer.parseInt(height));
                                            }

                                            String x = abTestViewBeanData.getString("x");
                                            if (x.isEmpty()) {
                                                abTestViewBean2.setXModified(false);
                                                abTestViewBean2.setX(abTestViewBean.getX());
                                            } else {
                                                abTestViewBean2.setXModified(true);
                                                abTestViewBean2.setX(Float.valueOf(Integer.parseInt(x)));
                                            }

                                            String y = abTestViewBeanData.getString("y");
                                            if (y.isEmpty()) {
                                                abTestViewBean2.setYModified(false);
                                                abTestViewBean2.setY(abTestViewBean.getY());
                                            } else {
                                                abTestViewBean2.setYModified(true);
                                                abTestViewBean2.setY(Float.valueOf(Integer.parseInt(y)));
                                            }
                                            abTestVersion.getViewBeanMap().put(abTestViewBean2.getElementTag(), abTestViewBean2);
                                        }
                                        // Added to the global group, after any versions it already
                                        // held.
                                        SjkConstants.abTestGroup.getVersionList().add(abTestVersion);
                                    }
                                }
                                // The origin version becomes the selected entry with id "-1",
                                // apart from the fetched versions.
                                SjkConstants.abTestVersion.setSelected(true);
                                SjkConstants.abTestVersion.setVersionId("-1");
                                SjkConstants.abTestVersion.setVersionName("原始版本");
                                AbTestHelper.clearRemovedViewBeans();
                                // These three flags switch the agent into the floating-service
                                // mode with uploadVersion 2; from the next lifecycle callback on,
                                // onActivityResumed and onActivityPaused take the floating-service
                                // branches.
                                SjkConstants.uploadVersion = 2;
                                SjkConstants.isToBMode = true;
                                SjkConstants.isInitialized = true;

                                Logger.logDebug(SjkFloatService.class, "startService = SjkAgent");
                                // The service is started before binding so it keeps running after
                                // the unbind done in onActivityPaused.
                                context.startService(new Intent(context, SjkFloatService.class));

                                Logger.logDebug(SjkFloatService.class, "bindService = SjkAgent -- 1com.bratador.analysis = true");
                                bindFloatService(context, true);
                            } catch (Exception e) {
                                Logger.logException(SjkAgent.class, e);
                                // Any failure while reading the test data, including a missing or
                                // non-numeric field, shows a toast asking to retry and leaves the
                                // mode unchanged.
                                ToastUtils.getInstance().showShortToast("实验信息解析失败，请扫码重试！");
                            }
                        }

                        @Override
                        public void onFailure(RequestResult requestResult) {
                            Logger.logDebug(SjkAgent.class, "获取abtest试验信息失败 -- " + requestResult.getMessage());
                            // The request's message is shown to the user as is.
                            ToastUtils.getInstance().showShortToast(requestResult.getMessage());
                        }
                    });
                } else if (PATH_MOBILE.equals(pathValue)) {
                    Logger.logDebug(ClickTracker.class, "启动圈选 service");
                    updateOnlineConfig();
                    // uploadVersion 1 marks this mode; views are not refreshed on resume, since
                    // that only happens for uploadVersion 2.
                    SjkConstants.uploadVersion = 1;
                    SjkConstants.isToBMode = true;
                    SjkConstants.isInitialized = true;
                    Logger.logDebug(SjkFloatService.class, "bindService = SjkAgent -- 2com.bratador.analysis = true");
                    // Started before binding, as in the A/B-test path, so the service outlives
                    // later unbinds.
                    context.startService(new Intent(context, SjkFloatService.class));

                    bindFloatService(context, true);
                }

            }
        }
    }

    /**
     * The visibility flag must be written before bindService, since onServiceConnected reads it
     * when the connection arrives; BIND_AUTO_CREATE creates the service if it is not running.
     */
    private static void bindFloatService(Context context, boolean isVisible) {
        SjkConstants.isCrashHandled = isVisible;
        Intent intent = new Intent(context, SjkFloatService.class);
        context.bindService(intent, floatServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public enum LogLevel {
        Info,
        Debug,
        Warn,
        Error,
        Verbose,
    }

    /**
     * Stored by setDefaultReportPolicy as 0, 1 or 2 in this declared order.
     */
    public enum ReportPolicy {
        POST_ONSTART,
        POST_NOW,
        POST_INTERVAL
    }

}
