package com.bratador.analysis.codec;

import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.IOException;

/**
 * Writes an MP4 file: the media data as frames arrive, the moov header on finish.
 */
public class Mp4Muxer {

    private MP4Muxer muxer;

    public Mp4Muxer(SeekableChannel channel, Brand brand) throws IOException {
        muxer = new MP4Muxer(channel, brand.brand);
    }

    public Mp4Track addTrack(TrackType type, int timescale) {
        return new Mp4Track(muxer.addTrack(type.type, timescale));
    }

    public void finish() throws IOException {
        muxer.writeHeader();
    }
}
