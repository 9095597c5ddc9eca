// Stand-in for the StartApp ad SDK's splash settings: holds the theme and shows nothing.
package com.startapp.android.publish.ads.splash;

public class SplashConfig {
    public enum Theme {
        GLOOMY
    }

    private Theme theme;

    public static SplashConfig getDefaultSplashConfig() {
        return new SplashConfig();
    }

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }
}
