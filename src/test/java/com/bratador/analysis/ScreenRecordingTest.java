package com.bratador.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.mp4.AvcCBox;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.boxes.VideoSampleEntry;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Device;

/** Screen recording, switched on by the online config: an MP4 of the screens, uploaded on Wi-Fi at the next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRecordingTest extends SdkTestBase {

    @Test
    public void theScreensRecordedAreUploadedAsAnMp4OnWifiAtTheNextStartThenDeleted() throws Exception {
        server.store().getJSONObject("analytics").getJSONObject("config")
                .put("playbackInfo", JSON.parseObject("{status: true, quality: 2, hide_input: true, duration_limit: 2}"));
        new Device().launch();
        String name = field(posts("type", "playback").get(0), "file_name");
        File video = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name.substring(0, name.lastIndexOf('_')));
        assertTrue(video.exists());
        JSONArray uploads = server.store().getJSONObject("analytics").getJSONArray("uploads");
        assertTrue(uploads.isEmpty());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        restartProcess();
        for (int wait = 0; uploads.isEmpty() && wait < 50; wait++) {
            Thread.sleep(100);
        }

        JSONObject upload = (JSONObject) uploads.stream().filter(kept -> name.equals(((JSONObject) kept).getString("file_name"))).findFirst().get();
        byte[] mp4 = Base64.decode(upload.getString("file_data"), Base64.URL_SAFE);
        assertEquals(name, video.getName() + "_" + mp4.length);
        File received = File.createTempFile("upload", ".mp4");
        Files.write(received.toPath(), mp4);
        AbstractMP4DemuxerTrack track = new MP4Demuxer(NIOUtils.readableFileChannel(received)).getVideoTrack();
        VideoSampleEntry entry = (VideoSampleEntry) track.getSampleEntries()[0];
        AvcCBox avcC = H264Utils.parseAVCC(entry);
        H264Decoder decoder = new H264Decoder();
        decoder.addSps(avcC.getSpsList());
        decoder.addPps(avcC.getPpsList());
        // The screen, scaled down as quality 2 says (a JPEG decoded at 1/5), and a screenshot (a
        // screen's light background) among them, not only the black frames of failed ones (a capture
        // made while the main thread draws fails).
        Context app = RuntimeEnvironment.getApplication();
        boolean screenshot = false;
        for (Packet packet; !screenshot && (packet = track.nextFrame(ByteBuffer.allocate(mp4.length))) != null; ) {
            Picture frame = decoder.decodeFrame(H264Utils.splitMOVPacket(packet.getData(), avcC),
                    Picture.create(entry.getWidth() + 15 & ~15, entry.getHeight() + 15 & ~15, ColorSpace.YUV420).getData());
            assertEquals(DeviceInfo.getScreenWidth(app) / 5, frame.getCroppedWidth());
            assertEquals(DeviceInfo.getScreenHeight(app) / 5, frame.getCroppedHeight());
            screenshot = Arrays.stream(frame.getPlaneData(0)).max().getAsInt() > 200;
        }
        assertTrue(screenshot);
        assertFalse(video.exists());
    }
}
