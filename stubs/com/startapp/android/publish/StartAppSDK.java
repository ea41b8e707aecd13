/*
 * Stand-in for the StartApp ad network's SDK, which is not rebuilt here: it shows no ads and only
 * writes a log line, tagged "StartApp", for what the real SDK would do.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {

    /**
     * returnAds is ignored here.
     */
    public static void init(Activity activity, String appId, boolean returnAds) {
        Log.i(StartAppAd.TAG, "initialised for " + appId);
    }
}
