/*
 * Stand-in for the StartApp ad network's SDK, which is not rebuilt here: the splash settings that
 * the app passes to StartAppAd.showSplash.
 */
package com.startapp.android.publish.splash;

public class SplashConfig {
    public enum Theme { DEEP_BLUE }

    /** The stand-in shows no splash, so the theme is not kept. */
    public SplashConfig setTheme(Theme theme) {
        return this;
    }
}
