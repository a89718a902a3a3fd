/*
 * Stand-in for the PLDroid player (com.pili.pldroid.player 2.x, Qiniu), not the real one.
 * PLMediaPlayer plays through android.media.MediaPlayer: prepareAsync reports prepared, the
 * position and duration are the player's (0 before prepared), the end is reported as completion,
 * and the first start after preparing reports MEDIA_INFO_AUDIO_RENDERING_START.
 */
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;

public class PLMediaPlayer {

    private final Context context;
    private final MediaPlayer player = new MediaPlayer();
    private PLOnPreparedListener preparedListener;
    private PLOnCompletionListener completionListener;
    private PLOnBufferingUpdateListener bufferingListener;
    private PLOnInfoListener infoListener;
    private boolean prepared;
    private boolean renderingReported;
    private long prepareStart;

    public PLMediaPlayer(Context context) {
        this.context = context;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - prepareStart));
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (bufferingListener != null) {
                    bufferingListener.onBufferingUpdate(percent);
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (infoListener != null) {
                    infoListener.onInfo(what, extra);
                }
                return true;
            }
        });
    }

    /** A source that cannot be opened is an IOException. */
    public void setDataSource(String path) throws IOException {
        try {
            player.setDataSource(path);
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new IOException("cannot open " + path, e);
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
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
        prepared = false;
        renderingReported = false;
        prepareStart = SystemClock.elapsedRealtime();
        player.prepareAsync();
    }

    public void start() {
        if (!prepared) {
            return;
        }
        player.start();
        if (!renderingReported) {
            renderingReported = true;
            if (infoListener != null) {
                infoListener.onInfo(PLOnInfoListener.MEDIA_INFO_AUDIO_RENDERING_START, 0);
            }
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        if (prepared) {
            player.stop();
            prepared = false;
        }
    }

    public void release() {
        prepared = false;
        player.release();
    }

    public void seekTo(long msec) {
        if (prepared) {
            player.seekTo((int) msec);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getVideoWidth() {
        return prepared ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared ? player.getVideoHeight() : 0;
    }
}
