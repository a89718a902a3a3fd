/*
 * GZIP compression of a string to bytes using UTF-8, and decompression back to a string. Both
 * methods return null for null or empty input.
 */
package com.bratador.analysis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

class GzipUtil {

    /**
     * On IOException the error is logged and whatever bytes the buffer already holds are still
     * returned. gzip is closed before toByteArray so the GZIP trailer is written first.
     */
    public static byte[] compress(String str) {
        byte[] compressed = null;
        if ((str != null) && !(str.length() == 0)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                GZIPOutputStream gzip = new GZIPOutputStream(out);
                gzip.write(str.getBytes("UTF-8"));
                gzip.close();
                out.close();
            } catch (IOException e) {
                Logger.logErrorWithException(GzipUtil.class,
                        "compress", e);
            }
            compressed = out.toByteArray();
        }
        return compressed;
    }

    /**
     * Reads in 256-byte chunks until read returns -1, then decodes the whole buffer as UTF-8. On
     * IOException the error is logged and null is returned.
     */
    public static String decompress(byte[] compressed) {
        String decompressed = null;
        if ((compressed != null) && !(compressed.length == 0)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(compressed);
            try {
                GZIPInputStream ginzip = new GZIPInputStream(in);
                byte[] buffer = new byte[256];
                int offset = -1;
                while ((offset = ginzip.read(buffer)) >= 0) {
                    out.write(buffer, 0, offset);
                }
                out.close();
                in.close();
                ginzip.close();
                decompressed = out.toString("UTF-8");
            } catch (IOException e) {
                Logger.logErrorWithException(GzipUtil.class,
                        "uncompressToString", e);
            }
        }
        return decompressed;
    }
}
