package com.prilavia.academy.model;

/**
 * Tells the talk tab when the app has been in the background long enough that its list should
 * be reloaded. The base activities report their start (onConnected) and stop (onDisconnected);
 * when the last started activity stops, the app is in the background. The tab calls resetTimeout
 * after each reload.
 */
public class NetworkMonitor {

    /**
     * Background time after which the list counts as stale.
     */
    private static final long TIMEOUT_MILLIS = 30 * 60 * 1000L;

    private static NetworkMonitor instance;

    private int startedCount;
    private long backgroundSince;
    private boolean timedOut;

    private NetworkMonitor() {

    }

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /**
     * An activity started; coming back from a long stay in the background marks the timeout.
     */
    public void onConnected() {
        if (backgroundTooLong()) {
            timedOut = true;
        }
        startedCount++;
        backgroundSince = 0;
    }

    /**
     * An activity stopped; the last one to stop starts the background time.
     */
    public void onDisconnected() {
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0) {
            backgroundSince = System.currentTimeMillis();
        }
    }

    /**
     * Also true while the returning activity is still starting (its fragments start before it
     * reports onConnected).
     */
    public boolean isTimedOut() {
        return timedOut || backgroundTooLong();
    }

    public void resetTimeout() {
        timedOut = false;
    }

    private boolean backgroundTooLong() {
        return startedCount == 0 && backgroundSince > 0
                && System.currentTimeMillis() - backgroundSince >= TIMEOUT_MILLIS;
    }
}
