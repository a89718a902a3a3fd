/*
 * Encodes a sequence of RGB pictures to H.264 with jcodec and muxes them into an MP4 file. The
 * constructor opens the file and creates one video track. encodeFrame is then called once per
 * frame, and finish must be called last to write the sample entry and header and close the
 * channel. The encoder, output buffer and parameter-set lists are shared mutable fields reused
 * across frames, so calls must not overlap.
 */
package com.bratador.analysis;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.Brand;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.TrackType;
import org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

class Mp4VideoWriter
{
    int frameIndex;

    private SeekableByteChannel file;

    private MP4Muxer muxer;

    private FramesMP4MuxerTrack track;

    private ByteBuffer buffer;

    private H264Encoder encoderConfig;

    private Transform encoder;

    private ArrayList<ByteBuffer> sps;

    private ArrayList<ByteBuffer> pps;

    private Picture frame;

    /**
     * Starts at 0 and grows by one per encoded frame; it serves as both the packet time and the
     * frame number.
     */
    private int timestamp;

    @SuppressWarnings("static-access")
    public Mp4VideoWriter(File file)
        throws IOException
    {
        // The same value, 1, goes to addTrack and into every MP4Packet.
        frameIndex = 1;
        this.file = NIOUtils.writableFileChannel(file);

        muxer = new MP4Muxer(this.file, Brand.MP4);
        track = muxer.addTrack(TrackType.VIDEO, frameIndex);
        // A single fixed-size buffer, cleared and reused for every encoded frame.
        buffer = ByteBuffer.allocate(12441600);
        this.encoderConfig = new H264Encoder();
        // Converts from RGB into the encoder's first supported color space, so frames passed in
        // must be RGB.
        encoder = ColorUtil.getTransform(ColorSpace.RGB, encoderConfig.getSupportedColorSpaces()[0]);
        sps = new ArrayList<ByteBuffer>();
        pps = new ArrayList<ByteBuffer>();
    }

    public void finish()
        throws IOException
    {
        // Builds the sample entry from sps and pps. These hold only the parameter sets of the last
        // encoded frame, because they are cleared each time, and calling finish before any frame
        // gives empty lists.
        track.addSampleEntry(H264Utils.createMOVSampleEntry(sps, pps, 4));
        // The header is written after all frames have been added, and the channel is then closed,
        // so no frame may be added after finish.
        muxer.writeHeader();
        NIOUtils.closeQuietly(file);
    }

    @SuppressWarnings("static-access")
    public void encodeFrame(Picture sourceFrame)
        throws IOException
    {
        // A new target picture is allocated for each frame at the source's size.
        frame = Picture.create(sourceFrame.getWidth(), sourceFrame.getHeight(), encoderConfig.getSupportedColorSpaces()[0]);
        encoder.transform(sourceFrame, frame);
        buffer.clear();
        ByteBuffer localByteBuffer = encoderConfig.encodeFrame(frame, buffer);
        sps.clear();
        pps.clear();
        // Moves the SPS and PPS units out of the encoded data into the two lists, leaving only the
        // picture data in the packet.
        H264Utils.wipePS(localByteBuffer, sps, pps);
        H264Utils.encodeMOVPacket(localByteBuffer);
        // Every packet is flagged as a key frame with a duration of 1.
        track.addFrame(new MP4Packet(localByteBuffer, timestamp, frameIndex, 1L, timestamp, true, null, timestamp, 0));
        timestamp += 1;
    }
}
