/*
 * Stand-in for the PLDroid player (com.pili.pldroid.player 2.x, Qiniu), not the real one.
 * PLOnCompletionListener: playback reached the end.
 */
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
