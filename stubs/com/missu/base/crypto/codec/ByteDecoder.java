/*
 * Stands in for the base library's byte decoder (com.missu.base.crypto.codec.ByteDecoder): turns
 * the server's ciphered messages, standard Base64 text, back into bytes.
 */
package com.missu.base.crypto.codec;

import android.util.Base64;

public class ByteDecoder {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
