// Stand-in for the NetEase NIM SDK (not the real one): the audio format AudioRecorder writes.
package com.netease.nimlib.sdk.media.record;

/**
 * Only AAC is defined here; the real SDK also has AMR.
 */
public enum RecordType {
    AAC(".aac");

    private final String fileSuffix;

    RecordType(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    String getFileSuffix() {
        return fileSuffix;
    }
}
