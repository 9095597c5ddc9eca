/*
 * Tests the image screen reached from the main grid through the Bridal category and then one of
 * its images. They cover the pager position and title, ImageTransformer's page scaling, the banner
 * and ad counter, the favourite and save actions, sharing, full screen and slideshow, and pinch
 * zoom. openImage stores the category and image controllers in fields so that tests can pass
 * results back with back. tap and touch build raw motion events because these gestures must go
 * through dispatchTouchEvent, not through clicks.
 */
package com.branetia.mehndi.design.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.appnext.banners.BannerView;
import com.branetia.apps.AppBanner;
import com.branetia.mehndi.design.app.common.Utils;
import com.branetia.mehndi.design.app.db.DBHelper;
import com.branetia.mehndi.design.app.views.TouchImageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;

public class ImageScreenTest extends AppHarness {
    private ActivityController<ArtGridActivity> category;
    private ActivityController<ImageActivity> image;

    /**
     * Opens the Bridal category and taps its image at `index`; the second is the rotated one.
     */
    private ImageActivity openImage(int index) throws InterruptedException {
        launch();
        grid(main.get(), R.id.gd_category).getChildAt(1).performClick();
        category = open(main, ArtGridActivity.class);
        // The category grid loads in the background, so a click before its three cells exist would
        // miss.
        waitFor(() -> grid(category.get(), R.id.gd_category).getChildCount() == 3);
        grid(category.get(), R.id.gd_category).getChildAt(index).performClick();
        image = open(category, ImageActivity.class);
        return image.get();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make one tap. idle(1000) then lets the
        // double-tap timeout pass so the tap is delivered as a single one.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        idle(1000);
    }

    /**
     * Builds an event with one finger per x value, all at y 150. Pointer ids follow the index, so
     * each finger keeps its id from one event to the next.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 150;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void opensAtTappedImageAndTitleFollowsPages() throws Exception {
        ImageActivity activity = openImage(1);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Opening image 1 shows page index 1, and the title counts from 1, giving "2/3".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", toolbar(activity).getTitle());
        pager.setCurrentItem(2);
        assertEquals("3/3", toolbar(activity).getTitle());
        // Drawing frames lets the page change settle. A side page then sits a full page away,
        // where ImageTransformer scales it to 1 - 0.15 = 0.85.
        frames(activity, 1000);
        float smallest = 1f;
        for (int i = 0; i < pager.getChildCount(); i++) {
            smallest = Math.min(smallest, pager.getChildAt(i).getScaleX());
        }
        assertEquals(0.85f, smallest, 0.01f);
        View banner = activity.findViewById(R.id.ad_banner);
        assertTrue(banner instanceof BannerView);
        // A height above zero means the banner was laid out with room and not collapsed.
        assertTrue(banner.getHeight() > 0);
    }

    @Test
    public void bannerPassesOverANetworkThatDisconnectedWhileListed() throws Exception {
        ImageActivity activity = openImage(0);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // After clearing, one network is added with no NetworkInfo, like a network that dropped
        // after being listed. The display hint on the ads view must get through this without
        // throwing, and isNetworkAvailable must report false.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), null);
        activity.findViewById(R.id.ads).dispatchDisplayHint(View.VISIBLE);
        assertFalse(AppBanner.isNetworkAvailable(activity));
    }

    @Test
    public void adShowsOnFifthPageChangeThenEverySeventh() throws Exception {
        ViewPager pager = openImage(0).findViewById(R.id.pager);
        int start = adIndex();
        for (int change = 1; change <= 12; change++) {
            // change % 2 alternates between pages 1 and 0, so every step is a real page change.
            // The counter is expected to rise by 1 at change 5 and by 2 at change 12, which is 5 +
            // 7.
            pager.setCurrentItem(change % 2);
            assertEquals(start + (change >= 12 ? 2 : change >= 5 ? 1 : 0), adIndex());
        }
    }

    @Test
    public void heartTogglesAndPersistsImageFavourite() throws Exception {
        ImageActivity activity = openImage(0);
        // menuItem idles the looper first, so the invalidated menu is rebuilt before its icon is
        // read.
        assertTrue(shows(menuItem(activity, R.id.action_favourite).getIcon(), R.drawable.ic_menu_like));
        shadowOf(activity).clickMenuItem(R.id.action_favourite);
        assertEquals("Image added as favourite", snackbar(activity));
        assertTrue(shows(menuItem(activity, R.id.action_favourite).getIcon(), R.drawable.ic_menu_liked));
        // The first Bridal image has id 201.
        assertEquals(201L, new DBHelper(App.getInstance()).getFavouriteMedia().get(0).getId());
        // Toggling the favourite sets the image screen's result to OK for the category screen.
        assertEquals(Activity.RESULT_OK, back(image, category));
    }

    @Test
    public void saveWritesRotatedPngAndMenuReadsSaved() throws Exception {
        ImageActivity activity = openImage(1);
        assertEquals("Save", menuItem(activity, R.id.action_save).getTitle());
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // The save item disables itself once the save completes, so polling on it waits for the
        // background write.
        waitFor(() -> !menuItem(activity, R.id.action_save).isEnabled());
        assertEquals("Saved", menuItem(activity, R.id.action_save).getTitle());
        File file = new File(Utils._BASE_PATH, "Bridal202.png");
        assertTrue(snackbar(activity).endsWith(file.getAbsolutePath()));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // These are the expected sizes after image 1's rotation of 90, which DataTest shows, has
        // been applied to the written PNG.
        assertEquals(100, saved.getWidth());
        assertEquals(160, saved.getHeight());
        // Index 4 of all media is the image just saved, and its stored path must match the written
        // file.
        assertEquals(file.getAbsolutePath(), new DBHelper(App.getInstance()).getAllMedia().get(4).getLocalPath());
        assertEquals(Activity.RESULT_OK, back(image, category));
    }

    @Test
    public void shareAndWhatsAppSendTheSavedImage() throws Exception {
        ImageActivity activity = openImage(0);
        // The stream URI points at the file the screen writes under Utils._BASE_PATH; the last
        // assert checks that the file exists.
        Uri stream = Uri.fromFile(new File(Utils._BASE_PATH, "Bridal201.png"));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The chooser is started after a background step, so the test polls for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(stream, send.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(activity).clickMenuItem(R.id.action_whatsapp);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent whatsApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        // The WhatsApp intent goes straight to that package, with no chooser in between.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(stream, whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(stream.getPath()).exists());
    }

    @Test
    public void fullScreenAndSlideshowHideChromeUntilLastPageOrTap() throws Exception {
        ImageActivity activity = openImage(0);
        ViewPager pager = activity.findViewById(R.id.pager);
        View ads = activity.findViewById(R.id.ads);
        shadowOf(activity).clickMenuItem(R.id.action_fullScreen);
        // Full screen hides both the ad area and the action bar, and one tap on the image brings
        // both back.
        assertEquals(View.GONE, ads.getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
        tap(pager.findViewById(R.id.imgZoomView));
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());

        shadowOf(activity).clickMenuItem(R.id.action_slideshow);
        // The slideshow advances within 2 s of starting and reaches page 2 within 5 s more, with
        // ads hidden throughout. On the last page it stops and the chrome comes back.
        idle(2000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, ads.getVisibility());
        idle(5000);
        assertEquals(2, pager.getCurrentItem());
        idle(5000);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());

        // The pager is rewound without animation, and a tap while the slideshow runs stops it, so
        // 12 s later it is still on page 0 with ads showing.
        pager.setCurrentItem(0, false);
        shadowOf(activity).clickMenuItem(R.id.action_slideshow);
        tap(pager.findViewById(R.id.imgZoomView));
        idle(12000);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, ads.getVisibility());
    }

    @Test
    public void pinchZoomsTheImage() throws Exception {
        ImageActivity activity = openImage(0);
        TouchImageView view = activity.findViewById(R.id.imgZoomView);
        waitFor(() -> view.getDrawable() != null);
        // Before the pinch the image is fitted, so the view reports no room to scroll.
        assertFalse(view.canScrollHorizontally(1));
        // The fingers start at x 140 and 180, and each of the ten moves spreads them 24 px
        // further, from 40 to 280 apart. The scale factor therefore exceeds 1 and the view
        // switches to MATRIX.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 140));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 180));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140 - 12 * step, 180 + 12 * step));
        }
        assertEquals(ImageView.ScaleType.MATRIX, view.getScaleType());
        // The zoomed image now runs past the view on both sides, so it can pan either way.
        assertTrue(view.canScrollHorizontally(1));
        assertTrue(view.canScrollHorizontally(-1));
    }
}
