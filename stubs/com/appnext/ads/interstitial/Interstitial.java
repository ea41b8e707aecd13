/*
 * Stand-in for the Appnext ad network's SDK, which is not rebuilt here: it shows no ads. An ad is
 * loaded a second after loadAd, as a network's answer would arrive; showing it uses it up and
 * writes a log line tagged "Appnext".
 */
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Interstitial {
    private static final long LOAD_MILLIS = 1000;
    private final String placementId;
    private boolean loaded;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        }, LOAD_MILLIS);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        if (loaded) {
            loaded = false;
            Log.i("Appnext", "interstitial shown for " + placementId);
        }
    }
}
