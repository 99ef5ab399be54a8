/*
 * Returns one stable device id per process, preferring the system's Android id and falling back to
 * a random id persisted in SettingsManager.
 */
package com.seldelin.read.service;

import android.provider.Settings;
import android.text.TextUtils;

import com.missu.base.manager.SettingsManager;
import com.seldelin.read.RhythmApp;

import java.util.UUID;

/**
 * The id of this device, which names its guest account.
 */
public class DeviceUtil {

    /**
     * The id is cached after the first call, so later calls touch neither the content resolver nor
     * the store.
     */
    private static String deviceId;

    /**
     * The system's Android id; without one, an id made once and kept in the store under
     * "device_id", so it stays the same across starts.
     */
    public static synchronized String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        String id = null;
        if (RhythmApp.instance != null) {
            id = Settings.Secure.getString(RhythmApp.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            SettingsManager store = SettingsManager.getInstance();
            id = store == null ? null : store.getString("device_id");
            if (TextUtils.isEmpty(id)) {
                // Takes the 32 hex digits of a random UUID without dashes and cuts them to the
                // first 16.
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                // Without a store, the random id lasts only for this process.
                if (store != null) {
                    store.putString("device_id", id);
                }
            }
        }
        deviceId = id;
        return deviceId;
    }
}
