// Stand-in for the "jy" ad SDK's entry point (not served anywhere): there is no ad service here,
// so init starts nothing and the ads load nothing.
package com.android.jy;

import android.content.Context;

import java.util.Map;

public class SDKManager {

    private static final SDKManager instance = new SDKManager();

    public static SDKManager getInstance() {
        return instance;
    }

    public void init(Context context, Map<String, String> params) {
    }
}
