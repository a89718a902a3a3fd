// Stand-in for the NetEase NIM SDK (not the real one): plays one audio file with
// android.media.MediaPlayer. start reports onPrepared once the file is ready (onError if it
// cannot be played), then onCompletion at its end; stop before the end reports onInterrupt.
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.media.MediaPlayer;

public class AudioPlayer {
    private final String path;
    private final OnPlayListener listener;
    private MediaPlayer player;

    public AudioPlayer(Context context, String path, OnPlayListener listener) {
        this.path = path;
        this.listener = listener;
    }

    public void start(int audioStreamType) {
        release();
        if (path == null) {
            listener.onError("no audio file");
            return;
        }
        player = new MediaPlayer();
        try {
            player.setAudioStreamType(audioStreamType);
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release();
                    listener.onCompletion();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    release();
                    listener.onError("media player error " + what);
                    return true;
                }
            });
            player.prepare();
        } catch (Exception e) {
            release();
            listener.onError(String.valueOf(e.getMessage()));
            return;
        }
        listener.onPrepared();
        // No progress is reported: onPlaying is never called here, while the real player reports
        // the position through it during playback.
        player.start();
    }

    public void stop() {
        if (player != null) {
            release();
            listener.onInterrupt();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
