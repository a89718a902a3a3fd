package com.bratador.analysis;

import com.bratador.analysis.codec.Brand;
import com.bratador.analysis.codec.ChannelUtils;
import com.bratador.analysis.codec.ColorSpace;
import com.bratador.analysis.codec.ColorUtils;
import com.bratador.analysis.codec.FrameConverter;
import com.bratador.analysis.codec.H264Encoder;
import com.bratador.analysis.codec.H264Utils;
import com.bratador.analysis.codec.Mp4Muxer;
import com.bratador.analysis.codec.Mp4Packet;
import com.bratador.analysis.codec.Mp4Track;
import com.bratador.analysis.codec.SeekableChannel;
import com.bratador.analysis.codec.TrackType;
import com.bratador.analysis.codec.VideoFrameWriter;
import com.bratador.analysis.codec.YuvFrame;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Encodes one frame at a time to H.264 and adds it to an MP4 track. finish must be called to write
 * the sample entry and close the file.
 */
class Mp4VideoWriter extends VideoFrameWriter
{
    int frameIndex;

    private SeekableChannel file;

    private Mp4Muxer muxer;

    private Mp4Track track;

    private ByteBuffer buffer;

    private H264Encoder encoderConfig;

    private FrameConverter encoder;

    private ArrayList<ByteBuffer> sps;

    private ArrayList<ByteBuffer> pps;

    private YuvFrame frame;

    private int timestamp;

    @SuppressWarnings("static-access")
    public Mp4VideoWriter(File file)
        throws IOException
    {
        super(file);
        // The same value, 1, goes to addTrack and into every Mp4Packet.
        frameIndex = 1;
        this.file = ChannelUtils.openForWrite(file);

        muxer = new Mp4Muxer(this.file, Brand.MP4);
        track = muxer.addTrack(TrackType.VIDEO, frameIndex);
        // A single reused output buffer. Each frame's encoded data must fit in it.
        buffer = ByteBuffer.allocate(12441600);
        this.encoderConfig = new H264Encoder();
        encoder = ColorUtils.getConverter(ColorSpace.RGB, encoderConfig.getSupportedColorSpaces()[0]);
        sps = new ArrayList<ByteBuffer>();
        pps = new ArrayList<ByteBuffer>();
    }

    @Override
    public void finish()
        throws IOException
    {
        // Uses the SPS/PPS of the last encoded frame only, because encodeFrame clears both lists
        // each time. If no frame was written, the lists are empty.
        track.addSampleEntry(H264Utils.createSampleEntry(sps, pps, 4));
        muxer.finish();
        ChannelUtils.close(file);
    }

    @Override
    @SuppressWarnings("static-access")
    public void encodeFrame(YuvFrame sourceFrame)
        throws IOException
    {
        // A new target frame is allocated on every call at the input's size, so input sizes may
        // vary.
        frame = YuvFrame.create(sourceFrame.getWidth(), sourceFrame.getHeight(), encoderConfig.getSupportedColorSpaces()[0]);
        encoder.convert(sourceFrame, frame);
        buffer.clear();
        ByteBuffer localByteBuffer = encoderConfig.encodeFrame(frame, buffer);
        sps.clear();
        pps.clear();
        // SPS/PPS are pulled out before the buffer is rewritten in length-prefixed form, as MP4
        // samples store NAL units.
        H264Utils.extractSpsPps(localByteBuffer, sps, pps);
        H264Utils.toLengthPrefixed(localByteBuffer);
        track.addFrame(new Mp4Packet(localByteBuffer, timestamp, frameIndex, 1L, timestamp, true, null, timestamp, 0));
        // Starts at 0 and advances by one for each frame.
        timestamp += 1;
    }
}
