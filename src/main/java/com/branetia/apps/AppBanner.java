/*
 * Wraps a banner ad in a FrameLayout: every constructor calls init, which inflates a layout
 * holding an Appnext BannerView when the API level is at least 17 and the appnext placement string
 * is non-empty, and otherwise adds an AppBrain banner. Loading always runs through loadNextAd,
 * triggered on window attach, on a VISIBLE display hint or by reload. loadNextAd only acts when
 * the ad_banner view is a BannerView, so in the AppBrain case it does nothing. The static
 * isNetworkAvailable gates some loads, and the nested Crypto class is a standalone AES string
 * helper that shares no state with the view.
 */
package com.branetia.apps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import com.appbrain.AppBrainBanner;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.google.android.gms.R;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppBanner extends FrameLayout {

    @SuppressLint("NewApi")
    public AppBanner(Context context, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // init runs in all four constructors, so whichever one the inflater picks, the child view
        // is chosen before attach triggers loadNextAd.
        init();
    }

    @SuppressLint("NewApi")
    public AppBanner(Context context, AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AppBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppBanner(Context context) {
        super(context);
        init();
    }

    private void initAppBrain() {
        // Clears any existing children so that only the AppBrain banner remains inside this frame.
        removeAllViews();
        AppBrainBanner banner = new AppBrainBanner(getContext());
        addView(banner);
        setClickable(false);
    }

    private void init() {
        String placementID = getContext().getString(R.string.appnext);
        // Both conditions are required for the Appnext path; an older device or an empty placement
        // string falls through to initAppBrain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && !TextUtils.isEmpty(placementID)) {
            removeAllViews();
            inflate(getContext(), R.layout.layout_ad, this);
            View view = findViewById(R.id.ad_banner);
            // If the layout lacks an ad_banner BannerView, the inflated content stays unconfigured
            // and no AppBrain fallback is added.
            if (view != null && view instanceof  BannerView) {
                BannerView banner = (BannerView)view;
                banner.setBannerSize(BannerSize.BANNER);
                banner.setPlacementId(placementID);
            }
        } else {
            initAppBrain();
        }
    }

    public void loadNextAd() {
        View view = findViewById(R.id.ad_banner);
        if (view != null && view instanceof  BannerView) {
            final BannerView banner = (BannerView)view;
            // The banner is made visible before each request because an earlier error may have
            // hidden it; the listener below sets it to GONE again if this request fails,
            // collapsing the banner's space.
            banner.setVisibility(VISIBLE);
            banner.loadAd(new BannerAdRequest());
            banner.setBannerListener(new BannerListener(){
                @Override
                public void onError(AppnextError appnextError) {
                    super.onError(appnextError);
                    banner.setVisibility(GONE);
                }
            });
        }
    }

    public void reload() {
        // With no connected network nothing is loaded; with one, the work is left to loadNextAd.
        boolean isNetwork = isNetworkAvailable(getContext());
        if (isNetwork) {
            loadNextAd();
        }
    }

    @Override
    protected void onDisplayHint(int hint) {
        super.onDisplayHint(hint);
        // Only the VISIBLE hint triggers a load, and only with a network and outside the layout
        // editor; other hints are just passed to super.
        if (hint == VISIBLE) {
            boolean isNetwork = isNetworkAvailable(getContext());
            if (isNetwork && !isInEditMode()) {
                loadNextAd();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach loads without a network check; isInEditMode keeps the layout preview from
        // requesting ads.
        if (!isInEditMode()) {
            loadNextAd();
        }
    }

    @SuppressLint("NewApi")
    public static boolean isNetworkAvailable(Context mContext) {
        // Returns true as soon as any network, not just the active one, reports CONNECTED; a null
        // context or no connected network gives false.
        if (mContext == null)
            return false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 21 it walks Network handles and looks up each one's NetworkInfo; earlier levels
        // use the deprecated getAllNetworkInfo array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] allNetworks = connectivityManager.getAllNetworks();
            for (Network mNetwork : allNetworks) {
                NetworkInfo networkInfo = connectivityManager
                        .getNetworkInfo(mNetwork);
                if (networkInfo != null && networkInfo.getState().equals(
                        NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            if (connectivityManager != null) {
                @SuppressWarnings("deprecation")
                NetworkInfo[] activeNetworkInfo = connectivityManager
                        .getAllNetworkInfo();
                if (activeNetworkInfo != null) {
                    for (NetworkInfo anActiveNetworkInfo : activeNetworkInfo) {
                        if (anActiveNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * put encrypts and Base64-encodes, and get reverses it; both must receive the same key text to
     * round-trip.
     */
    public static class Crypto {
        @SuppressLint("TrulyRandom")
        public static String put(final String keyText, final String cleartext) {
            if (cleartext == null)
                return null;
            String encryptedText = null;
            try {
                // The key is always 16 bytes: shorter key text is zero-padded and longer text is
                // cut, e.g. a 20-byte key text keeps its first 16 bytes and a 5-byte one gets 11
                // trailing zeros. getBytes uses the platform default charset, as does
                // cleartext.getBytes below.
                byte[] keyB = keyText.getBytes();
                byte[] key = new byte[16];
                System.arraycopy(keyB, 0, key, 0,
                        Math.min(keyB.length, key.length));
                byte[] inputBytes = cleartext.getBytes();
                SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
                @SuppressLint("GetInstance")
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

                byte[] cipherbyte = cipher.doFinal(inputBytes);
                encryptedText = new String(Base64.encode(cipherbyte,
                        Base64.DEFAULT));
            } catch (Exception e) {
                // Any failure, including a null keyText, is logged and yields null.
                e.printStackTrace();
            }
            return encryptedText;
        }

        public static String get(final String keyText, final String encryptedText) {
            // Input under 4 characters is rejected with null, while a failure inside the try
            // returns the empty string, so callers can see two different failure values.
            if (encryptedText == null || encryptedText.length() < 4)
                return null;
            String decryptedText = "";
            try {
                byte[] keyB = keyText.getBytes();
                byte[] key = new byte[16];
                System.arraycopy(keyB, 0, key, 0,
                        Math.min(keyB.length, key.length));

                byte[] cipherText = Base64.decode(encryptedText,
                        Base64.DEFAULT);
                SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
                @SuppressLint("GetInstance")
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                byte[] decryptedBytes = cipher.doFinal(cipherText);
                decryptedText = new String(decryptedBytes);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return decryptedText;
        }
    }
}
