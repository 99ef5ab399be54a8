/*
 * A single shared instance hands out the current clock time as text for request signing.
 */
package com.seldelin.read.service;

/**
 * The time that signs requests to the server's pages.
 */
public class TimeManager {

    private static TimeManager instance;

    public static synchronized TimeManager getInstance() {
        if (instance == null) {
            instance = new TimeManager();
        }
        return instance;
    }

    /** Now, in milliseconds since 1970, as a string. */
    public String getTime() {
        // Reads the device clock on every call; nothing is cached.
        return String.valueOf(System.currentTimeMillis());
    }
}
