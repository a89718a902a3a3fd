/*
 * Sends each recorded playback file through HttpPoster and deletes it after a successful reply,
 * keeping failed files for a later call. Files are sent one after another on the calling thread.
 * One exception stops the rest of the batch, and the flag is reset however the loop ends.
 */
package com.bratador.analysis;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads finished playback videos to the collector. No FTP server is configured anywhere, so the
 * files go through HttpPoster like every other post: one gzip form post per file with
 * file_name=<name>_<bytes> (the name PlaybackRecord announced) and file_data=<URL-safe Base64
 * without padding>. A file is deleted once uploaded, so the cache holds only files still to send.
 */
class FtpUploader {

    private static final String UPLOAD_URL = "https://collector.example/playback_upload.cgi";

    /**
     * Runs on the SDK executor. Files still being recorded (.temp) are skipped. Clears
     * SjkConstants.isLogEnabled, which marks an upload in progress, when done.
     */
    void uploadFiles(File[] files) {
        try {
            Context context = SjkAgent.contextRef.get();
            for (File file : files) {
                // Null entries, directories and files that no longer exist are skipped as well.
                if (file == null || !file.isFile() || file.getName().endsWith(".temp")) {
                    continue;
                }
                // The size is appended to the name before encoding, so "a.mp4" of 2048 bytes
                // becomes "a.mp4_2048". The Base64 flags produce a value with no '+', '/', '=' or
                // line breaks, so it needs no further URL encoding.
                String data = "file_name=" + UrlEncoder.encode(file.getName() + "_" + file.length())
                        + "&file_data=" + Base64.encodeToString(readFile(file), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                HttpResult httpResult = HttpPoster.postData(context, UPLOAD_URL, data, true);
                if (httpResult != null && httpResult.isSuccess()) {
                    // The delete result is only logged. A file that fails to delete stays in the
                    // cache and is sent again next time.
                    boolean deleted = file.delete();
                    Logger.logInfo(FtpUploader.class, "upload " + file.getName() + " success, deleted = " + deleted);
                } else {
                    Logger.logError(FtpUploader.class, "upload " + file.getName() + " fail");
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithException(FtpUploader.class, "uploadFiles", e);
        } finally {
            // This sits in finally so the flag clears even when reading or posting throws.
            SjkConstants.isLogEnabled = false;
        }
    }

    private static byte[] readFile(File file) throws IOException {
        // The buffer is sized from the file length at the time of the call.
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            int count;
            // read may return fewer bytes than asked for, so this loops until the buffer is full
            // or the stream ends. If the file shrank, the tail of the buffer stays zero.
            while (offset < bytes.length && (count = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += count;
            }
        } finally {
            in.close();
        }
        return bytes;
    }
}
