/*
 * Computes the MD5 of a string as lowercase hex; md5Joined hashes the text followed by the time.
 */
package com.seldelin.read.service;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String msg) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently between charsets.
            byte[] bt = md.digest(msg.getBytes());
            StringBuffer buf = new StringBuffer();
            for (byte b : bt) {
                String s = Integer.toHexString(b & 0xFF);
                // Single-digit hex values are padded with a leading 0, for example 0x0A gives
                // "0a", so the result is always 32 characters.
                if (s.length() == 1) {
                    buf.append("0");
                }
                buf.append(s);
            }
            return buf.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    // the third argument is not part of the hash
    public static String md5Joined(String text, String time, String charsetName) {
        return md5(text + time);
    }
}
