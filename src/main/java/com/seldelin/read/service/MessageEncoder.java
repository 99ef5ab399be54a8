/*
 * A single shared encoder that turns request JSON into URL-ready text for the message parameter.
 */
package com.seldelin.read.service;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes a request's JSON as the value of its message= parameter: the UTF-8 bytes in URL-safe
 * Base64, without padding or line breaks, so the value goes into the URL as it is.
 */
public class MessageEncoder {

    private static final MessageEncoder instance = new MessageEncoder();

    public static MessageEncoder getInstance() {
        return instance;
    }

    public String encode(String json) {
        // For example, "{}" is the bytes 7B 7D, which Base64 writes as "e30="; without padding,
        // the value is "e30".
        return Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
