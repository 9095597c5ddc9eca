/*
 * Shows the images of one category, passed as the "cat" extra, in an expanding grid under a
 * collapsing toolbar whose backdrop comes from the category's images. Items are loaded from the
 * database by a background task into mItems and pushed to ArtItemAdapter. The floating button
 * toggles the category's favourite state in the database and records the change in isChanged,
 * which becomes RESULT_OK when the user leaves. An SdkImpl instance lives from onCreate to
 * onDestroy and is also used after a successful result for request code 200, which reloads the
 * grid.
 */
package com.branetia.mehndi.design.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.branetia.mehndi.design.app.adapter.ArtItemAdapter;
import com.branetia.mehndi.design.app.common.DBUtil;
import com.branetia.mehndi.design.app.model.ArtItem;
import com.branetia.mehndi.design.app.model.CategoryItem;
import com.branetia.mehndi.design.app.views.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class ArtGridActivity extends AppCompatActivity {

    private ExpandableHeightGridView mGridView;
    private CategoryItem item;
    /**
     * The background load replaces this list wholesale, so this initial empty list is only what
     * the adapter is built with.
     */
    private List<ArtItem> mItems = new ArrayList<ArtItem>();
    private ArtItemAdapter mAdapter;
    private FloatingActionButton mFab;
    /**
     * Set once any favourite toggle succeeds; read by onBackPressed.
     */
    private boolean isChanged = false;
    private SdkImpl _sdk;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Routes the toolbar up arrow through onBackPressed so it reports the favourite change
            // the same way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The caller only receives RESULT_OK if a favourite was toggled here; otherwise the result
        // is left unset.
        if (isChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artgrid);
        _sdk = SdkImpl.newInstance(this);
        Intent data = getIntent();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The "cat" extra is required. loadBackdrop, loadItems and the FAB setup below
        // dereference item without a null check.
        item = data.getParcelableExtra("cat");
        mGridView = (ExpandableHeightGridView) findViewById(R.id.gd_category);
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mGridView.setExpanded(true);
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        if (item != null && item.getName() != null)
            collapsingToolbar.setTitle(item.getName());
        // Consume all touches on the collapsing toolbar
        collapsingToolbar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mAdapter = new ArtItemAdapter(this, mItems);
        mGridView.setAdapter(mAdapter);
        loadBackdrop();
        loadItems();
        // The button icon reflects the favourite flag carried in the extra, before any toggle.
        mFab.setImageResource(item.isFavorite() ? R.drawable.ic_menu_liked : R.drawable.ic_menu_like);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFavFav();
            }
        });

    }

    private void updateFavFav() {
        // The database update count decides whether the local flag flips: a positive count toggles
        // it, so favourite true becomes false and the removal message shows, while zero leaves
        // everything as it was.
        long updates = App.getInstance().getDBHelper().updateAsFavCategory(item);
        if (updates > 0) {
            boolean isAdded = !item.isFavorite();
            item.setFavorite(isAdded);
            isChanged = true;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.main_content), isAdded ? "Category added as favourite" :
                            "Category removed from favourite", Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
        // Refreshed on every click, even when nothing was updated, so the icon always matches
        // item's flag.
        mFab.setImageResource(item.isFavorite() ? R.drawable.ic_menu_liked : R.drawable.ic_menu_like);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Offline users get an indefinite message they must dismiss with Ok; nothing is shown when
        // online.
        if (!DBUtil.isOnline(this)) {
            final Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.main_content), "No Internet Connection!!\nYou can see only " +
                            "cached/saved images", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });

            snackbar.show();

        }

    }

    private void loadBackdrop() {
        final ImageView imageView = (ImageView) findViewById(R.id.backdrop);
        ViewCompat.setTransitionName(imageView, "image");

        // Two-step load: the thumbnail arrives first as a bitmap and is shown at once, then
        // becomes the placeholder while the theme image loads, with dontAnimate so the swap
        // happens without an animation.
        Glide.with(this).load(item.getThumb()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(
                new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap>
                            glideAnimation) {
                        imageView.setImageBitmap(resource);
                        Glide.with(ArtGridActivity.this).load(item.getThemeImage()).placeholder(
                                new BitmapDrawable(getResources(), resource)).dontAnimate().into(imageView);
                    }
                });

    }

    private LoadCatAsync mAsync;

    private void loadItems() {
        // Each call creates a fresh task because an AsyncTask instance can only be executed once.
        mAsync = new LoadCatAsync();
        mAsync.execute();
    }

    private class LoadCatAsync extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; mItems is then reassigned to the list returned by the
            // database query for the category name.
            mItems.clear();
            String id = item.getName();
            mItems = App.getInstance().getDBHelper().getMediaByCategoriesId(id, false);
            return null;
        }

        @Override
        protected void onPostExecute(Void pVoid) {
            super.onPostExecute(pVoid);

            // A null or empty result leaves the adapter showing whatever it already had.
            if (mItems != null && mItems.size() > 0)
                mAdapter.updateContent(mItems);
        }

    }

    @Override
    public void onDestroy() {
        _sdk.destroyInstance();
        // Any unfinished load is cancelled with interruption, so its onPostExecute does not run
        // against a destroyed activity.
        if (mAsync != null && mAsync.getStatus() != AsyncTask.Status.FINISHED) {
            mAsync.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 200 with RESULT_OK reloads the items and calls
        // showRandomApps; other results are ignored.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            loadItems();
            _sdk.showRandomApps();
        }
    }
}
