/*
 * Full-screen pager over a list of art items handed in by the launching intent, opening at the
 * given index. Each page loads its bitmap with Glide from the saved local file or the remote URL,
 * rotated and with text drawn on by MyTransformation. The toolbar menu acts on the item at cIndex:
 * favourite, save, share, full screen and a timed slideshow driven by mPlayHandler. Favourite and
 * save write through the app's DB helper and set onChange, which turns into RESULT_OK on back so
 * the caller learns that item state changed.
 */
package com.branetia.mehndi.design.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.branetia.mehndi.design.app.common.DBUtil;
import com.branetia.mehndi.design.app.common.Utils;
import com.branetia.mehndi.design.app.model.ArtItem;
import com.branetia.mehndi.design.app.views.ExtendedViewPager;
import com.branetia.mehndi.design.app.views.ImageTransformer;
import com.branetia.mehndi.design.app.views.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends AppCompatActivity implements GestureDetector.OnDoubleTapListener {
    private MyPagerAdapter adapter;
    private ExtendedViewPager pager;
    private Toolbar mToolbar;
    private View mAds;
    private List<ArtItem> items = new ArrayList<>();
    /**
     * Position of the page now shown; the menu callbacks, onFavourite and onSave all index items
     * with it, so it must stay within 0..items.size()-1.
     */
    private int cIndex = 0;
    private SdkImpl _sdk;
    /**
     * Set after a successful favourite toggle or DB save update; onBackPressed reads it.
     */
    private boolean onChange = false;
    /**
     * Static, so every instance of this activity shares one monitor; onOptionsItemSelected takes
     * it around its dispatch.
     */
    private static Object mLock = new Object();
    /**
     * Page-change counter for updateViews. Starting at 3, the fifth page change finds 7 > 6,
     * resets it and calls showRandomApps; after that it fires on every seventh change.
     */
    int count = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mAds = findViewById(R.id.ads);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        _sdk = SdkImpl.newInstance(this);
        Intent in = getIntent();
        // The list must be read before the adapter is built, since getCount and instantiateItem
        // read items directly.
        cIndex = in.getIntExtra("index", 0);
        items = in.getParcelableArrayListExtra("list");
        // Assigned before the adapter exists, so every MyTransformation created for a page or a
        // save sees a non-null typeface.
        tf = Typeface.create("Helvetica", Typeface.BOLD);
        pager = (ExtendedViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps cIndex matched to the visible page so the menu and actions target the
                // right item.
                cIndex = position;
                updateViews();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // 1-based position over total, e.g. index 0 of 12 shows "1/12"; updateViews keeps it
        // current after page changes. Set as the activity's title, which onPostCreate puts back
        // on the toolbar.
        setTitle((cIndex + 1) + "/" + adapter.getCount());
        // Must follow setAdapter; with no adapter the pager has no pages to move to.
        pager.setCurrentItem(cIndex);

        try {
            // Failures here are only logged, so the activity still opens if the transformer cannot
            // be set.
            pager.setPageTransformer(true, ImageTransformer.class);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Low-profile mode dims the system bars instead of removing them, so the navigation
            // keys stay usable.
            hideNavigationBar();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                public void onSystemUiVisibilityChange(int visibility) {
                }
            });
        }
        refreshMenu();
    }

    private Handler mPlayHandler = new Handler();
    /**
     * Slideshow step: moves one page forward every 5000 ms and reposts itself. With 4 items, the
     * run at index 3 computes 4 >= 4, so it stops and restores the toolbar and ads.
     */
    private Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            int index = pager.getCurrentItem();
            index++;
            if (index >= adapter.getCount()) {
                showTitle();
                mPlayHandler.removeCallbacks(mPlayRunnable);
            } else {
                pager.setCurrentItem(index, true);
                mPlayHandler.postDelayed(mPlayRunnable, 5000);
            }
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Offline, only items already cached or saved can be shown; the indefinite snackbar stays
        // until Ok is pressed.
        if (!DBUtil.isOnline(this)) {
            final Snackbar snackbar = Snackbar.make(findViewById(R.id.ads), "No Internet Connection!!\nYou can see only cached/saved images", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only when favourite or saved state actually changed; otherwise the
        // result stays at its default.
        if (onChange) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    private void refreshMenu() {
        // Asks the framework to call onPrepareOptionsMenu again, which is how the save and
        // favourite items follow cIndex.
        ActivityCompat.invalidateOptionsMenu(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false with no items keeps the menu from being shown, and it also keeps
        // items.get(cIndex) from running on an empty list.
        if (items == null || items.size() == 0) {
            return false;
        }
        MenuItem favItem = menu.findItem(R.id.action_favourite);
        MenuItem saveItem = menu.findItem(R.id.action_save);
        ArtItem item = items.get(cIndex);
        if (saveItem != null) {
            // A saved item shows "Saved" and is disabled, so the same image cannot be saved twice
            // from here.
            saveItem.setTitle(item.isDownloaded() ? "Saved" : "Save");
            saveItem.setEnabled(!item.isDownloaded());
        }
        boolean isFav = item.isFavorite();
        if (favItem != null) {
            favItem.setIcon(isFav ? R.drawable.ic_menu_liked : R.drawable.ic_menu_like);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image, menu);
        // With no items the menu is inflated but left in its XML default state.
        if (items == null || items.size() == 0) {
            return super.onCreateOptionsMenu(menu);
        }
        MenuItem favItem = menu.findItem(R.id.action_favourite);
        MenuItem saveItem = menu.findItem(R.id.action_save);
        ArtItem item = items.get(cIndex);
        if (saveItem != null) {
            saveItem.setTitle(item.isDownloaded() ? "Saved" : "Save");
            saveItem.setEnabled(!item.isDownloaded());
        }
        boolean isFav = item.isFavorite();
        if (favItem != null) {
            favItem.setIcon(isFav ? R.drawable.ic_menu_liked : R.drawable.ic_menu_like);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        synchronized (mLock) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                return true;
            } else if (item.getItemId() == R.id.action_favourite) {
                onFavourite();
                return true;
            } else if (item.getItemId() == R.id.action_save) {
                // Passing true shows a snackbar with the saved path; the share actions pass false
                // and a listener instead.
                onSave(true, null);
                return true;
            } else if (item.getItemId() == R.id.action_whatsapp) {
                whatsAppImage();
                return true;
            } else if (item.getItemId() == R.id.action_share) {
                shareImage();
                return true;
            } else if (item.getItemId() == R.id.action_fullScreen) {
                fullScreen();
                return true;
            } else if (item.getItemId() == R.id.action_slideshow) {
                onPlay();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void fullScreen() {
        try {
            mAds.setVisibility(View.GONE);
            hideTitle();
        } catch (Exception e) {
        }
    }

    private void updateViews() {
        mToolbar.setTitle((cIndex + 1) + "/" + adapter.getCount());
        refreshMenu();
        // Counts page changes and calls showRandomApps on the first change past 6; see the note on
        // count.
        if (count > 6) {
            count = 0;
            _sdk.showRandomApps();
        }
        count++;
    }

    private void onFavourite() {
        ArtItem item = items.get(cIndex);
        // The helper's return value must be above zero for anything to change; on zero, the item,
        // menu and onChange stay untouched and no snackbar appears.
        if (App.getInstance().getDBHelper().updateAsFavMedia(item) > 0L) {
            onChange = true;
            // The new state is the inverse of the item's current flag, read before it is flipped,
            // so one method serves both adding and removing.
            boolean isAdded = !item.isFavorite();
            items.get(cIndex).setFavorite(isAdded);
            refreshMenu();
            Snackbar snackbar = Snackbar.make(findViewById(R.id.ads), isAdded ? "Image added as favourite" : "Image removed from favourite", Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    private interface ISaveListener {
        public void onSaved(File file);
    }

    /**
     * Loads the current item's bitmap again through the same transformation the pager uses, writes
     * it with Utils.onSave, and then records the file path in the DB. The callback arrives
     * asynchronously, so the item is captured when the call is made and not when the load
     * finishes.
     */
    private void onSave(final boolean show, final ISaveListener listener) {
        final ArtItem item = items.get(cIndex);
        Glide.with(this)
                .load(item.isDownloaded() ? new File(item.getLocalPath()) : item.getImageUrl())
                .asBitmap()
                .transform(new MyTransformation(this, item.getRotation())).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                // A null file means nothing was written; then neither the DB nor the listener is
                // touched.
                File file = Utils.onSave(item, bitmap);
                if (file != null) {
                    if (App.getInstance().getDBHelper().updateAsSavedMedia(item.getId(), file.getAbsolutePath()) > 0L) {
                        // Setting the local path before reading isDownloaded lets the message
                        // report the new state.
                        item.setLocalPath(file.getAbsolutePath());
                        boolean isAdded = item.isDownloaded();
                        if (show) {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.ads), isAdded ? "Image Saved :" + file.getAbsolutePath() : "Image not saved", Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                        onChange = true;
                        refreshMenu();
                    }
                    // The listener runs for any written file, even if the DB update returned zero,
                    // so sharing still works when only the record failed.
                    if (listener != null) {
                        listener.onSaved(file);
                    }
                }
            }
        });
    }

    Typeface tf;

    /**
     * Glide bitmap transformation that rotates by the item's angle and then draws text with tf.
     */
    private class MyTransformation extends BitmapTransformation {

        int rotation;

        public MyTransformation(Context context, int rotation) {
            super(context);
            this.rotation = rotation;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap bitmap = getOrientedBitmap(toTransform, rotation);
            Bitmap btm = Utils.writeTextOnDrawable(bitmap, tf);
            // If drawing the text gives null, the untransformed input is returned, which also
            // drops the rotation.
            if (btm == null) {
                btm = toTransform;
            }
            return btm;
        }

        @Override
        public String getId() {
            // Glide 3 uses this string as the transformation's part of the cache key.
            return "com.branetia.blouse.design.woman.app";
        }
    }

    /**
     * Rotation 0 returns the source object itself. Otherwise it builds a rotated, filtered copy:
     * at 90 degrees an 800x600 source becomes 600x800. On OutOfMemoryError the unrotated source is
     * returned.
     */
    private static Bitmap getOrientedBitmap(Bitmap source, int rotation) {
        Bitmap newBitmap = source;
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            try {
                newBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }
        return newBitmap;
    }

    private void hideNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // A confirmed single tap on a page ends any running slideshow and brings the toolbar and
        // ads back; returning true consumes the tap.
        mPlayHandler.removeCallbacks(mPlayRunnable);
        showTitle();
        return true;
    }

    private void showTitle() {
        try {
            mAds.setVisibility(View.VISIBLE);
            if (!getSupportActionBar().isShowing()) getSupportActionBar().show();
        } catch (Exception e) {
        }
    }

    private void hideTitle() {
        try {
            if (getSupportActionBar().isShowing()) getSupportActionBar().hide();
        } catch (Exception e) {
        }
    }

    /**
     * Builds each page on demand from items; the object returned for a position is the page view
     * itself.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(View collection, final int position) {
            // With a non-null root, inflate attaches the row to that new LinearLayout and returns
            // the LinearLayout, so v is the wrapper that gets added to the pager.
            View v = getLayoutInflater().inflate(R.layout.row_image, new LinearLayout(ImageActivity.this));
            final TouchImageView img = (TouchImageView) v.findViewById(R.id.imgZoomView);
            img.setOnDoubleTapListener(ImageActivity.this);
            // Gives each page's image a per-position transition name, "fullView" followed by its
            // index, for shared-element transitions.
            ViewCompat.setTransitionName(img, "fullView" + position);
            final ArtItem item = items.get(position);
            final ViewSwitcher viewSwitcher = (ViewSwitcher) v.findViewById(R.id.viewSwicher);
            // Child 1 is shown while the bitmap loads; the callback switches to child 0 once it
            // arrives.
            viewSwitcher.setDisplayedChild(1);
            Glide.with(ImageActivity.this)
                    .load(item.isDownloaded() ? new File(item.getLocalPath()) : item.getImageUrl())
                    .asBitmap()
                    .transform(new MyTransformation(ImageActivity.this, item.getRotation())).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                    if (bitmap != null) {
                        img.setImageBitmap(bitmap);
                    }
                    viewSwitcher.setDisplayedChild(0);
                }
            });
            ((ViewPager) collection).addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return v;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so pages are built again after a restore.
            return null;
        }
    }


    private void whatsAppImage() {
        try {
            // Saves without a snackbar, then sends the written file with ACTION_SEND restricted to
            // one target package, and only if the file exists on disk.
            onSave(false, new ISaveListener() {
                @Override
                public void onSaved(File file) {
                    if (file != null && file.exists()) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.setType("image/jpeg");
                        startActivity(sendIntent);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void shareImage() {
        onSave(false, new ISaveListener() {
            @Override
            public void onSaved(File file) {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    sendIntent.setType("image/jpeg");
                    // A chooser lets the user pick any app that accepts image/jpeg; a failure to
                    // start is swallowed.
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                } catch (Exception e) {
                }
            }
        });
    }

    private void onPlay() {
        // On the last page (and also with an empty list, where the count minus 1 is -1) there is
        // nothing to advance to, so only the toolbar and ads are restored.
        if (pager.getCurrentItem() >= adapter.getCount() - 1) {
            showTitle();
        } else {
            if (!DBUtil.isOnline(this)) {
                // Offline, the slideshow starts only once Ok is pressed, after the warning that
                // uncached images may be skipped.
                final Snackbar snackbar = Snackbar.make(findViewById(R.id.ads), "No Internet Connection,While Slide-show some images may skip if not cached/saved", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        mAds.setVisibility(View.GONE);
                        hideTitle();
                        // Removing pending callbacks first keeps repeated play requests from
                        // running two slideshows at once; the first step comes after 2000 ms, and
                        // later steps every 5000 ms.
                        mPlayHandler.removeCallbacks(mPlayRunnable);
                        mPlayHandler.postDelayed(mPlayRunnable, 2000);
                    }
                });
                snackbar.show();
            } else {
                mAds.setVisibility(View.GONE);
                hideTitle();
                mPlayHandler.removeCallbacks(mPlayRunnable);
                mPlayHandler.postDelayed(mPlayRunnable, 2000);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Drops any pending slideshow step so the runnable never runs against a destroyed
            // activity, then restores the bars and the toolbar.
            mPlayHandler.removeCallbacks(mPlayRunnable);
            _sdk.destroyInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                View decorView = getWindow().getDecorView();
                showTitle();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
