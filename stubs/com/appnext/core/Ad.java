// Stand-in for the Appnext ad SDK's full-screen ads: loading makes the ad ready, showing a ready
// ad writes one log line naming the ad.
package com.appnext.core;

import android.content.Context;
import android.util.Log;

public abstract class Ad {
    private boolean loaded;

    protected Ad(Context context, String placementId) {
    }

    public void setMute(boolean mute) {
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        if (loaded) {
            Log.i("Appnext", getClass().getSimpleName() + " shown");
        }
    }
}
