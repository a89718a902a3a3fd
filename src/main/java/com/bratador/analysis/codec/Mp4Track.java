package com.bratador.analysis.codec;

import org.jcodec.containers.mp4.boxes.SampleEntry;
import org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack;

import java.io.IOException;

/**
 * A track of an Mp4Muxer; frames are written to the file as they are added.
 */
public class Mp4Track {

    private FramesMP4MuxerTrack track;

    Mp4Track(FramesMP4MuxerTrack track) {
        this.track = track;
    }

    public void addFrame(Mp4Packet packet) throws IOException {
        track.addFrame(packet);
    }

    public void addSampleEntry(SampleEntry sampleEntry) {
        track.addSampleEntry(sampleEntry);
    }
}
