/*
 * Shows a grid of categories, either all of them or only the favourites, chosen by a boolean
 * argument set in getInstance. onCreateView attaches an empty CategoryAdapter and calls update,
 * which starts a LoadCatAsync. Its background step fills the DBHelper cache from the bundled file
 * when the cache is empty, then reads the list, and onPostExecute hands it to the adapter on the
 * main thread. update can be called again from outside to reload, as FavouriteFragments does, and
 * onDestroyView cancels the task held in mAsync if it is still running.
 */
package com.branetia.mehndi.design.app.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.branetia.mehndi.design.app.App;
import com.branetia.mehndi.design.app.R;
import com.branetia.mehndi.design.app.adapter.CategoryAdapter;
import com.branetia.mehndi.design.app.common.DBUtil;
import com.branetia.mehndi.design.app.db.DBHelper;
import com.branetia.mehndi.design.app.model.CategoryItem;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of categories: all of them, or only the favourite ones.
 */
public class CategoriesFragment extends Fragment {
    private static final String _FAV_ONLY = "favOnly";
    private CategoryAdapter mAdapter;
    /**
     * Holds the task from the latest update call, so onDestroyView can cancel it if it has not
     * finished.
     */
    private LoadCatAsync mAsync;

    /**
     * The flag travels in the fragment arguments, so it is still there when the system recreates
     * the fragment.
     */
    public static CategoriesFragment getInstance(boolean favOnly) {
        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = new Bundle();
        args.putBoolean(_FAV_ONLY, favOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = (GridView) inflater.inflate(R.layout.fragment_categories, container, false);
        // The adapter starts empty so the grid has something to show until the first load returns.
        mAdapter = new CategoryAdapter(getActivity(), new ArrayList<CategoryItem>());
        gridView.setAdapter(mAdapter);
        update();
        return gridView;
    }

    /**
     * Reloads the list off the main thread and hands it to the adapter.
     */
    public void update() {
        mAsync = new LoadCatAsync();
        mAsync.execute();
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask does not run onPostExecute, so mAdapter is not updated after the
        // view is gone.
        if (mAsync != null && mAsync.getStatus() != AsyncTask.Status.FINISHED) {
            mAsync.cancel(true);
        }
        super.onDestroyView();
    }

    private class LoadCatAsync extends AsyncTask<Void, Integer, List<CategoryItem>> {
        /**
         * The bundled data file is cached through DBHelper on the first load; every load after
         * that reads the cache.
         */
        @Override
        protected List<CategoryItem> doInBackground(Void... params) {
            App app = App.getInstance();
            DBHelper helper = app.getDBHelper();
            try {
                // A null from readFromFile is taken as an empty cache. Only then is
                // App._LOCAL_FILE parsed and stored with setJson.
                if (DBHelper.readFromFile() == null) {
                    JSONObject json = DBUtil.readFile(app, App._LOCAL_FILE);
                    // If the file does not yield JSON, nothing is stored, and the list below comes
                    // from whatever DBHelper already holds.
                    if (json != null)
                        helper.setJson(app, json.toString());
                }
            } catch (IOException e) {
                // An IOException is only logged, and the categories are still read and returned
                // below.
                e.printStackTrace();
            }
            // A copy, since getAllCategories hands out the list that the next reload clears.
            return new ArrayList<CategoryItem>(getArguments().getBoolean(_FAV_ONLY)
                    ? helper.getFavCategories() : helper.getAllCategories());
        }

        @Override
        protected void onPostExecute(List<CategoryItem> result) {
            super.onPostExecute(result);
            mAdapter.updateContent(result);
        }
    }
}
