// Stand-in for the StartApp ad SDK's interstitial: loading makes the ad ready, showing a ready ad
// writes one log line. The splash shows nothing.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {
    public enum AdMode {
        AUTOMATIC, VIDEO
    }

    private boolean ready;

    public StartAppAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
    }

    public void loadAd() {
        loadAd(AdMode.AUTOMATIC);
    }

    public void loadAd(AdMode mode) {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        if (ready) {
            Log.i("StartApp", "ad shown");
        }
        return ready;
    }
}
