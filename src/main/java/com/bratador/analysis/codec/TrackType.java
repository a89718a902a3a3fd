package com.bratador.analysis.codec;

public enum TrackType {
    VIDEO(org.jcodec.containers.mp4.TrackType.VIDEO);

    final org.jcodec.containers.mp4.TrackType type;

    TrackType(org.jcodec.containers.mp4.TrackType type) {
        this.type = type;
    }
}
