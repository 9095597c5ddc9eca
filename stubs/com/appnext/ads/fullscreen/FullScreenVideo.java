// Stand-in for the Appnext full-screen video (see com.appnext.core.Ad).
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.Ad;

public class FullScreenVideo extends Ad {
    public FullScreenVideo(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Ignored in this stub, unlike Appnext, where it sets whether Back closes the video.
     */
    public void setBackButtonCanClose(boolean canClose) {
    }

    public void setOrientation(String orientation) {
    }
}
