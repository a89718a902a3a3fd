// Stand-in for the NetEase NIM SDK (not the real one): what AudioPlayer reports while playing.
package com.netease.nimlib.sdk.media.player;

public interface OnPlayListener {
    void onPrepared();

    void onCompletion();

    void onInterrupt();

    void onError(String error);

    void onPlaying(long curPosition);
}
