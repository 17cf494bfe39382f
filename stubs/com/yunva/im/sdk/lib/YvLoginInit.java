// Stand-in for the Yunva voice SDK, which can't be had here: it only logs the application init.
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.util.Log;

public class YvLoginInit {
    public static final String TAG = "YvLoginInit";

    public static void initApplicationOnCreate(Application application, String appId) {
        Log.i(TAG, "initApplicationOnCreate " + appId);
    }
}
