package com.bratador.analysis.codec;

import org.jcodec.common.model.TapeTimecode;
import org.jcodec.containers.mp4.MP4Packet;

import java.nio.ByteBuffer;

/**
 * One sample of an MP4 track: pts and duration in timescale units.
 */
public class Mp4Packet extends MP4Packet {

    public Mp4Packet(ByteBuffer data, long pts, long timescale, long duration, long frameNo, boolean keyFrame, TapeTimecode tapeTimecode,
                     long mediaPts, int entryNo) {
        super(data, pts, timescale, duration, frameNo, keyFrame, tapeTimecode, mediaPts, entryNo);
    }
}
