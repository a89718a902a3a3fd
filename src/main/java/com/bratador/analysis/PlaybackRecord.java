/*
 * Adds the two fields that ParamsBuilder.buildEventParams appends for playback records. Both stay
 * null, and are not sent, until they are set.
 */
package com.bratador.analysis;

/**
 * The "playback" event posted after a screen recording: the click timeline (JSON) and the name
 * under which FtpUploader uploads the video.
 */
class PlaybackRecord extends TrackEvent {

    private String fileName;

    private String playbackInfo;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPlaybackInfo() {
        return playbackInfo;
    }

    public void setPlaybackInfo(String playbackInfo) {
        this.playbackInfo = playbackInfo;
    }
}
