// Stand-in for the AppBrain ad SDK: init makes the interstitial ready, showing it writes one log
// line.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppBrain {
    private static final Ads ads = new Ads();
    private static boolean initialised;

    public static void init(Context context) {
        initialised = true;
    }

    public static Ads getAds() {
        return ads;
    }

    public static class Ads {
        public boolean showInterstitial(Activity activity) {
            if (initialised) {
                Log.i("AppBrain", "interstitial shown");
            }
            return initialised;
        }
    }
}
