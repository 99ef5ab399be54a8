// Stand-in for the "jy" ad SDK's entry point (not served anywhere): it keeps the settings it is
// given and loads no ads.
package com.android.jy;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SDKManager {

    private static SDKManager instance;
    private Context context;
    private final Map<String, String> settings = new HashMap<>();

    public static synchronized SDKManager getInstance() {
        if (instance == null)
            instance = new SDKManager();
        return instance;
    }

    public void init(Context context, Map<String, String> params) {
        this.context = context.getApplicationContext();
        settings.clear();
        if (params != null)
            settings.putAll(params);
    }
}
