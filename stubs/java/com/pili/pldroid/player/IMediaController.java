/*
 * Stand-in for the PLDroid player (com.pili.pldroid.player 2.x, Qiniu), not the real one.
 * IMediaController: the playback controls a PLVideoView drives (the app's view.MediaController);
 * MediaPlayerControl is what the controls call back on the player.
 */
package com.pili.pldroid.player;

import android.view.View;

public interface IMediaController {
    void setMediaPlayer(MediaPlayerControl player);

    void show();

    void show(int timeout);

    void hide();

    boolean isShowing();

    void setEnabled(boolean enabled);

    void setAnchorView(View view);

    interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        int getBufferPercentage();

        boolean canPause();
    }
}
