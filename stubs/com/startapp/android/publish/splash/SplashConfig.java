/*
 * Stand-in for the StartApp ad network's SDK, which is not rebuilt here: the splash settings that
 * the app passes to StartAppAd.showSplash.
 */
package com.startapp.android.publish.splash;

public class SplashConfig {
    public enum Theme { DEEP_BLUE }

    private Theme theme;

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }
}
