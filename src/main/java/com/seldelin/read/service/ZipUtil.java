/*
 * Inflates a whole GZIP byte array in memory and returns the plain bytes.
 */
package com.seldelin.read.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks the body of the server's *ByZip replies, which are GZIP-compressed.
 */
public class ZipUtil {

    public static byte[] decompress(byte[] data) throws IOException {
        // The GZIP header is read here, so data that is not GZIP throws before the loop starts.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
        return out.toByteArray();
    }
}
