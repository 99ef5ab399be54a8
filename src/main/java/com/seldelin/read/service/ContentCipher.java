/*
 * Decrypts byte arrays with one AES cipher, set up once from a digest of the given key; callers
 * make an instance and pass each encrypted body to decryptBytes.
 */
package com.seldelin.read.service;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Deciphers the server's long messages: AES/ECB/PKCS5Padding, the AES key being the first 16
 * bytes of the SHA-256 of the shared key.
 */
public class ContentCipher {

    private final Cipher cipher;

    public ContentCipher(byte[] keyBytes) throws GeneralSecurityException {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keyBytes), 16);
        cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
    }

    /**
     * The method is synchronized because one stateful Cipher object is shared. doFinal resets that
     * object, so calls can follow each other. Damaged data or a wrong key usually ends in a
     * BadPaddingException.
     */
    public synchronized byte[] decryptBytes(byte[] data) throws IllegalBlockSizeException, BadPaddingException {
        return cipher.doFinal(data);
    }
}
