/*
 * Stand-in for the PLDroid player (com.pili.pldroid.player 2.x, Qiniu), not the real one.
 * PLMediaPlayer decodes nothing: it plays a source's span of time by the clock. The length of a
 * source is what its URL's media fragment tells (#t=start,end in seconds, W3C Media Fragments):
 * playing starts at start and completes at end; a source without one has an unknown length (0)
 * and plays until stopped. prepareAsync reports prepared (and everything buffered) on the main
 * looper; the position runs while started and stops at pause, seekTo moves it, the end is
 * reported as completion, and the first start after preparing reports
 * MEDIA_INFO_AUDIO_RENDERING_START. A start after completion plays again from 0.
 */
package com.pili.pldroid.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;

public class PLMediaPlayer {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PLOnPreparedListener preparedListener;
    private PLOnCompletionListener completionListener;
    private PLOnBufferingUpdateListener bufferingListener;
    private PLOnInfoListener infoListener;
    private String source;
    private long spanStart;
    private long duration;
    private boolean prepared;
    private boolean playing;
    private boolean renderingReported;
    /** The position (ms) when last started, paused or sought, and the clock then. */
    private long position;
    private long positionClock;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    };

    public PLMediaPlayer(Context context) {
        this.context = context;
    }

    /** A source that is no URL, or whose media fragment is not a time span, is an IOException. */
    public void setDataSource(String path) throws IOException {
        if (path == null || !path.contains("://")) {
            throw new IOException("cannot open " + path);
        }
        spanStart = 0;
        duration = 0;
        int fragment = path.indexOf("#t=");
        if (fragment >= 0) {
            String[] span = path.substring(fragment + 3).split(",", 2);
            try {
                spanStart = span[0].isEmpty() ? 0 : Math.round(Double.parseDouble(span[0]) * 1000);
                duration = span.length > 1 ? Math.round(Double.parseDouble(span[1]) * 1000) : 0;
            } catch (NumberFormatException e) {
                throw new IOException("cannot open " + path, e);
            }
        }
        source = path;
    }

    public void setDisplay(SurfaceHolder holder) {
        // nothing is drawn: there is no picture to show
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    public void prepareAsync() {
        if (source == null) {
            throw new IllegalStateException("no data source");
        }
        prepared = false;
        renderingReported = false;
        final long prepareStart = SystemClock.elapsedRealtime();
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                position = spanStart;
                if (bufferingListener != null) {
                    bufferingListener.onBufferingUpdate(100);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - prepareStart));
                }
            }
        });
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (duration > 0 && position >= duration) {
            position = 0;
        }
        playing = true;
        run();
        if (!renderingReported) {
            renderingReported = true;
            if (infoListener != null) {
                infoListener.onInfo(PLOnInfoListener.MEDIA_INFO_AUDIO_RENDERING_START, 0);
            }
        }
    }

    /** Runs the clock from the position now, with the completion due at the end. */
    private void run() {
        positionClock = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        if (playing && duration > 0) {
            handler.postDelayed(completion, duration - position);
        }
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void release() {
        stop();
        source = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void seekTo(long msec) {
        if (prepared) {
            position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
            run();
        }
    }

    public boolean isPlaying() {
        return prepared && playing;
    }

    public long getCurrentPosition() {
        if (!prepared) {
            return 0;
        }
        long now = playing ? position + SystemClock.uptimeMillis() - positionClock : position;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public long getDuration() {
        return prepared ? duration : 0;
    }

    /**
     * Always 0 here, as is getVideoHeight, since nothing is decoded; the real player gives the
     * video's size in pixels once it is prepared.
     */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }
}
