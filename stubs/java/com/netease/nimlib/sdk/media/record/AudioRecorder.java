// Stand-in for the NetEase NIM SDK (not the real one): records the microphone into an AAC file
// under the cache dir with android.media.MediaRecorder, and reports through
// IAudioRecordCallback. A recording shorter than one second, or one the recorder cannot start,
// fails; at the time limit onRecordReachedMaxTime is called and the app ends it with
// handleEndRecord.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.util.UUID;

public class AudioRecorder {
    private static final long MIN_LENGTH = 1000;

    private final Context context;
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private MediaRecorder recorder;
    private File audioFile;
    private long startTime;

    /** maxDuration is in seconds. */
    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context.getApplicationContext();
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public void startRecord() {
        if (recorder != null) {
            return;
        }
        File dir = new File(context.getCacheDir(), "nim_audio");
        dir.mkdirs();
        audioFile = new File(dir, UUID.randomUUID().toString() + recordType.getFileSuffix());
        callback.onRecordReady();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioFile.getPath());
            recorder.setMaxDuration(maxDuration * 1000);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        callback.onRecordReachedMaxTime(maxDuration);
                    }
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            releaseRecorder();
            audioFile.delete();
            callback.onRecordFail();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        callback.onRecordStart(audioFile, recordType);
    }

    /** Ends the recording: cancel drops the file, otherwise it is kept if long enough. */
    public void completeRecord(boolean cancel) {
        if (recorder == null) {
            return;
        }
        long length = SystemClock.elapsedRealtime() - startTime;
        releaseRecorder();
        if (cancel) {
            audioFile.delete();
            callback.onRecordCancel();
        } else {
            finish(length);
        }
    }

    /** Ends a recording that reached its limit; duration is in seconds. */
    public void handleEndRecord(boolean isSuccess, int duration) {
        if (recorder == null) {
            return;
        }
        releaseRecorder();
        if (isSuccess) {
            finish(duration * 1000L);
        } else {
            audioFile.delete();
            callback.onRecordFail();
        }
    }

    /** Stops any recording without reporting it and drops its file. */
    public void destroyAudioRecorder() {
        if (recorder != null) {
            releaseRecorder();
            audioFile.delete();
        }
    }

    private void finish(long length) {
        if (length < MIN_LENGTH) {
            audioFile.delete();
            callback.onRecordFail();
        } else {
            callback.onRecordSuccess(audioFile, length, recordType);
        }
    }

    private void releaseRecorder() {
        try {
            recorder.stop();
        } catch (Exception e) {
            // stop throws when nothing was recorded; the file is dropped by the caller's path
        }
        recorder.release();
        recorder = null;
    }
}
