/*
 * Stand-in for the base library's encoding detector (com.missu.base.util): guesses the charset
 * of a text file from its byte order mark, else from whether its bytes are valid UTF-8
 * (Chinese text that is not UTF-8 is taken as GBK).
 */
package com.missu.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EncodingDetector {

    public static final String[] ENCODINGS = {"UTF-8", "GBK", "UTF-16LE", "UTF-16BE"};

    /** The index into ENCODINGS of the file's charset; UTF-8 (0) when it cannot be read. */
    public int detect(File file) {
        byte[] data = new byte[64 * 1024];
        int len = 0;
        try {
            InputStream in = new FileInputStream(file);
            try {
                int n;
                while (len < data.length && (n = in.read(data, len, data.length - len)) > 0) {
                    len += n;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return 0;
        }
        return detect(data, len);
    }

    private int detect(byte[] data, int len) {
        if (len >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
            return 2;
        }
        if (len >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
            return 3;
        }
        int i = 0;
        while (i < len) {
            int b = data[i] & 0xFF;
            int follow;
            if (b < 0x80) {
                follow = 0;
            } else if (b >= 0xC2 && b <= 0xDF) {
                follow = 1;
            } else if (b >= 0xE0 && b <= 0xEF) {
                follow = 2;
            } else if (b >= 0xF0 && b <= 0xF4) {
                follow = 3;
            } else {
                return 1;
            }
            if (i + follow >= len && len == data.length) {
                // a character cut by the end of the sample
                break;
            }
            for (int k = 1; k <= follow; k++) {
                if (i + k >= len || (data[i + k] & 0xC0) != 0x80) {
                    return 1;
                }
            }
            i += follow + 1;
        }
        return 0;
    }
}
