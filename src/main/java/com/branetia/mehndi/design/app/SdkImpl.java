/*
 * Keeps one process-wide helper tied to the current activity. It launches store, social and share
 * intents and rotates interstitial ads across StartApp, AppBrain and Appnext. Callers must call
 * init first, because getInstance returns null before that and after destroy. The static counter
 * _adIndex survives destroy. showAds shows the ad picked by _adIndex modulo max_adIndex, falls
 * back to an Appnext interstitial if nothing showed, then advances the counter and preloads for
 * the next slot through initAd. max_adIndex is 4 on API levels above 14 and 2 otherwise.
 */
package com.branetia.mehndi.design.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.appbrain.AppBrain;
import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.List;
import java.util.Random;

public class SdkImpl {

    /**
     * Singleton returned by getInstance. Set by init, cleared by destroy.
     */
    private static SdkImpl _instance;
    private static String _DEVELOPER = "Sample Studio";
    private static String _FB_ID = "YOUR_FACEBOOK_PAGE_ID";
    /**
     * Activity used to start intents. The action methods other than the two share methods check it
     * for null and then do nothing.
     */
    private Activity _activity;
    private Interstitial interstitial;
    private FullScreenVideo fullScreenVideo;
    private StartAppAd startAppAd;
    /**
     * Rotation counter, static so it keeps counting across instances.
     */
    private static int _adIndex = 0;
    private static int max_adIndex = 2;

    static {
        // Newer devices rotate through more ad networks
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            max_adIndex = 4;
        }
    }

    /**
     * Preloads the ad for the current counter slot as soon as the helper exists.
     */
    private SdkImpl(Activity activity) {
        this._activity = activity;
        initAd(_activity);
    }

    /**
     * The returned instance is not stored, so getInstance and onSurprise never see it.
     */
    public static SdkImpl newInstance(Activity activity) {
        return new SdkImpl(activity);
    }

    /**
     * Drops only the StartApp ad reference. The activity and the other ads stay.
     */
    public void destroyInstance() {
        startAppAd = null;
    }


    /**
     * Clears the activity reference and the singleton, so the next init builds a new helper.
     */
    public static void destroy() {
        try {

            _instance._activity = null;
            _instance = null;
        } catch (Exception e) {
        }
    }

    public static SdkImpl getInstance() {
        return _instance;
    }

    /**
     * Keeps an existing instance and its activity. AppBrain is still initialised on every call.
     */
    public static void init(Activity activity) {
        if (_instance == null) {
            _instance = new SdkImpl(activity);
        }
        AppBrain.init(activity);
    }

    /**
     * Picks the network by counter slot. With max 4 and _adIndex 5, 5 % 4 = 1 selects the AppBrain
     * interstitial. Slot 0 uses StartApp. Slot 3 has no primary network and goes straight to the
     * Appnext interstitial fallback on API 14 and up.
     */
    public void showAds(Activity activity) {
        boolean adShowed = false;
        if (_adIndex % max_adIndex == 0) {
            adShowed = startapp();
        } else if (_adIndex % max_adIndex == 1) {
            adShowed = AppBrain.getAds().showInterstitial(activity);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Slot 2 tries the full-screen video. Any slot where nothing showed then tries the
            // loaded interstitial.
            if (_adIndex % max_adIndex == 2 && !adShowed) {
                adShowed = fullscreenvideo();
            }
            if (!adShowed) {
                interstitial();

            }
        }
        // The counter advances even when no ad was shown, so a failed slot is not retried.
        _adIndex++;
        initAd(activity);

    }

    /**
     * Called with the already advanced counter, so it prepares the network for the next showAds.
     * With max 4, index 1 loads an interstitial and 2 a full-screen video. Index 4 loads StartApp
     * again, since 4 % 4 = 0. Below API 14, StartApp loads every time.
     */
    private void initAd(Activity activity) {
        AppBrain.init(activity);
        if (_adIndex % max_adIndex == 0 || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            startAppAd = new StartAppAd(activity);
            // On Jelly Bean and later, roughly one load in three asks StartApp for video.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && new Random().nextInt(3) == 1) {
                startAppAd.loadAd(StartAppAd.AdMode.VIDEO);
            } else {
                startAppAd.loadAd();
            }

        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (_adIndex % max_adIndex == 1) {
                interstitial = new Interstitial(activity, activity.getString(R.string.appnext));
                interstitial.setMute(true);
                interstitial.loadAd();
            } else if (_adIndex % max_adIndex == 2) {
                fullScreenVideo = new FullScreenVideo(activity, activity.getString(R.string.appnext));
                fullScreenVideo.setBackButtonCanClose(true);
                fullScreenVideo.setMute(true);
                fullScreenVideo.setOrientation("portrait");
                fullScreenVideo.loadAd();
            }
        }
    }

    private boolean fullscreenvideo() {
        if (fullScreenVideo != null && fullScreenVideo.isAdLoaded()) {
            fullScreenVideo.showAd();
            return true;
        }
        return false;
    }

    private boolean interstitial() {
        if (interstitial != null && interstitial.isAdLoaded()) {
            interstitial.showAd();
            return true;
        }
        return false;
    }

    /**
     * Shows only an ad reported ready and passes back the library's own result.
     */
    private boolean startapp() {
        if (startAppAd != null && startAppAd.isReady()) {
            return startAppAd.showAd();
        } else {
            return false;
        }
    }

    public void showMoreApps() {
        if (_activity != null) {
            showAds(_activity);
        }
    }

    public void showRandomApps() {
        if (_activity != null) {
            showAds(_activity);
        }

    }

    /**
     * Opens the page in an app that handles the page scheme, else in a browser. All failures are
     * swallowed.
     */
    public void onFacebookLike() {
        try {
            if (_activity != null) {
                String urlFb = "fb://page/" + _FB_ID;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlFb));
                List<ResolveInfo> list = _activity.getPackageManager().
                        queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // No activity matches the app scheme, so the same intent is pointed at the web
                // page.
                if (list.size() == 0) {
                    String urlBrowser = "http://www.facebook.com/" + _FB_ID;
                    intent.setData(Uri.parse(urlBrowser));
                }
                _activity.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    public void onShareApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Try This " + _activity.getString(R.string.app_name));
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Hey Check out this awesome  " + _activity.getString(R.string.app_name) + " app \nNow available on Google play store,You can also download it from \"https://play.google.com/store/apps/details?id=" + _activity.getPackageName() + "\"");
            // Code 200 lets MainActivity.onActivityResult refresh its list after a successful
            // share.
            _activity.startActivityForResult(Intent.createChooser(intent, "Share via"), 200);


        } catch (Exception e) {
        }
    }

    public void onWhatsAppShareApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Targets the messaging app's package only. If it is absent, the exception is
            // swallowed.
            intent.setPackage("com.whatsapp");
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Hey Check out this awesome  " + _activity.getString(R.string.app_name) + " app \nNow available on Google play store,You can also download it from \"https://play.google.com/store/apps/details?id=" + _activity.getPackageName() + "\"");
            _activity.startActivityForResult(Intent.createChooser(intent, "Share via"), 200);


        } catch (Exception e) {
        }
    }

    /**
     * Tries the store app first, then the web store page when the scheme throws.
     */
    public void onRate() {
        if (_activity != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _activity.getPackageName()));
                _activity.startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + _activity.getPackageName()));
                _activity.startActivity(intent);
            }
        }
    }

    public void onDeveloper() {
        if (_activity != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + _DEVELOPER));
                _activity.startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + _DEVELOPER));
                _activity.startActivity(intent);
            }
        }
    }

    /**
     * Static so drawer items can trigger an ad without fetching the instance. It does nothing
     * before init or after destroy.
     */
    public static void onSurprise() {
        if (_instance != null && _instance._activity != null) {
            _instance.showAds(_instance._activity);
        }
    }
}
