/*
 * Stands in for the base library's key codec (com.missu.base.crypto.codec.KeyCodec): deciphers
 * the server's short messages, RC4 ("ARCFOUR" of javax.crypto) under the shared key.
 */
package com.missu.base.crypto.codec;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class KeyCodec {

    /** Deciphers data from offset on with key. */
    public byte[] decrypt(byte[] key, byte[] data, int offset) {
        try {
            Cipher cipher = Cipher.getInstance("ARCFOUR");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
            return cipher.doFinal(data, offset, data.length - offset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
