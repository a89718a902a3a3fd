/*
 * Stand-in for the PLDroid player (com.pili.pldroid.player 2.x, Qiniu), not the real one.
 * PLOnBufferingUpdateListener: how much of the source is buffered, in percent.
 */
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
