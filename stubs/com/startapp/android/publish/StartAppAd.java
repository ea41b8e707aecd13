/*
 * Stand-in for the StartApp ad network's SDK, which is not rebuilt here: it shows no ads and only
 * writes a log line, tagged "StartApp", for each ad, splash and back press that it would show.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {
    static final String TAG = "StartApp";
    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i(TAG, "splash shown");
    }

    public void loadAd() {
        loaded = true;
    }

    /** Like the network's own SDK, an ad that was not loaded beforehand is fetched for the show. */
    public void showAd() {
        Log.i(TAG, "ad shown" + (loaded ? "" : " (fetched on demand)"));
        loaded = false;
    }

    public void onBackPressed() {
        Log.i(TAG, "back pressed");
    }
}
