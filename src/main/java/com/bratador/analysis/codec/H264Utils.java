package com.bratador.analysis.codec;

import org.jcodec.containers.mp4.boxes.SampleEntry;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class H264Utils {

    /**
     * The avc1 sample entry of an MP4 track, from the stream's SPS and PPS; nalLengthSize is the
     * byte count of each NAL unit's length prefix.
     */
    public static SampleEntry createSampleEntry(ArrayList<ByteBuffer> sps, ArrayList<ByteBuffer> pps, int nalLengthSize) {
        return org.jcodec.codecs.h264.H264Utils.createMOVSampleEntry(sps, pps, nalLengthSize);
    }

    /**
     * Moves the SPS and PPS NAL units out of an encoded frame into the two lists.
     */
    public static void extractSpsPps(ByteBuffer frame, ArrayList<ByteBuffer> sps, ArrayList<ByteBuffer> pps) {
        org.jcodec.codecs.h264.H264Utils.wipePS(frame, sps, pps);
    }

    /**
     * Rewrites the frame's start codes as 4-byte lengths, as MP4 samples store NAL units.
     */
    public static void toLengthPrefixed(ByteBuffer frame) {
        org.jcodec.codecs.h264.H264Utils.encodeMOVPacket(frame);
    }
}
