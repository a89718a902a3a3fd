// Stand-in for the NetEase NIM AV chat kit (not the real one): the call tones. No sound is made
// here; the player only keeps which tone is "playing" until stop.
package com.netease.nim.avchatkit.controll;

public class AVChatSoundPlayer {
    private static final AVChatSoundPlayer instance = new AVChatSoundPlayer();

    private RingerTypeEnum playing;

    public enum RingerTypeEnum {
        CONNECTING,
        PEER_BUSY,
        PEER_REJECT,
        RING
    }

    public static AVChatSoundPlayer instance() {
        return instance;
    }

    public synchronized void play(RingerTypeEnum type) {
        playing = type;
    }

    public synchronized void stop() {
        playing = null;
    }
}
