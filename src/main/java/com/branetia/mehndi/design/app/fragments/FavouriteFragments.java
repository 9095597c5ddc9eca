/*
 * Builds a favourites screen with two tabs that share one layout. The first tab holds a child
 * CategoriesFragment in favourites-only mode, and the second holds a grid of favourite images that
 * LoadArtAsync fills from DBHelper.getFavouriteMedia. Both tabs are loaded up front, so switching
 * tabs only swaps visibility between the category frame and the image grid. update reloads both
 * tabs and relies on onCreateView having already set mCategories and mArtAdapter.
 */
package com.branetia.mehndi.design.app.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.branetia.mehndi.design.app.App;
import com.branetia.mehndi.design.app.R;
import com.branetia.mehndi.design.app.adapter.ArtItemAdapter;
import com.branetia.mehndi.design.app.model.ArtItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs: the favourite categories, and the favourite images under App._SECOND_TAB.
 */
public class FavouriteFragments extends Fragment {
    private CategoriesFragment mCategories;
    private ArtItemAdapter mArtAdapter;

    public static FavouriteFragments getInstance() {
        return new FavouriteFragments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favourite, container, false);
        final View categoriesFrame = v.findViewById(R.id.fav_categories);
        final GridView artGrid = (GridView) v.findViewById(R.id.gd_art);
        mArtAdapter = new ArtItemAdapter(getActivity(), new ArrayList<ArtItem>());
        artGrid.setAdapter(mArtAdapter);
        // After a configuration change the child manager already holds the restored fragment in
        // this frame. Looking it up first stops a second copy from being added on top.
        mCategories = (CategoriesFragment) getChildFragmentManager().findFragmentById(R.id.fav_categories);
        if (mCategories == null) {
            mCategories = CategoriesFragment.getInstance(true);
            getChildFragmentManager().beginTransaction().add(R.id.fav_categories, mCategories).commit();
        }
        TabLayout tabs = (TabLayout) v.findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText("Categories"));
        // Tabs are numbered in the order they are added, so 0 is categories and 1 is images, which
        // is the position onTabSelected tests.
        tabs.addTab(tabs.newTab().setText(App._SECOND_TAB));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The listener is added after the tabs, and neither view's visibility is set here,
                // so the layout decides what shows until the first tab change.
                boolean art = tab.getPosition() == 1;
                artGrid.setVisibility(art ? View.VISIBLE : View.GONE);
                categoriesFrame.setVisibility(art ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Images load as soon as the view is made, even while the categories tab is showing.
        new LoadArtAsync().execute();
        return v;
    }

    /**
     * Reloads both tabs, so items unfavourited on another screen are gone.
     */
    public void update() {
        mCategories.update();
        // A new task is made for each call, because an AsyncTask instance can run only once.
        new LoadArtAsync().execute();
    }

    private class LoadArtAsync extends AsyncTask<Void, Integer, List<ArtItem>> {
        @Override
        protected List<ArtItem> doInBackground(Void... params) {
            return App.getInstance().getDBHelper().getFavouriteMedia();
        }

        @Override
        protected void onPostExecute(List<ArtItem> result) {
            super.onPostExecute(result);
            mArtAdapter.updateContent(result);
        }
    }
}
