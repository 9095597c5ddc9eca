/*
 * Backs a grid of art thumbnails. It keeps its own copy of the item list, builds square cells
 * sized from the screen width, and loads each thumbnail with Glide. Tapping a cell opens
 * ImageActivity with the tapped index and the whole list, animating the thumbnail as a shared
 * element. getView hands off to getCustomView, which reuses recycled cells through a ViewHolder
 * kept in each view's tag, and updateContent swaps the list and makes the attached view redraw.
 */
package com.branetia.mehndi.design.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branetia.mehndi.design.app.ImageActivity;
import com.branetia.mehndi.design.app.R;
import com.branetia.mehndi.design.app.model.ArtItem;

import java.util.ArrayList;
import java.util.List;

public class ArtItemAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final LayoutInflater mInflater;

    /**
     * Owned copy that the constructor and updateContent fill, so later changes to a caller's list
     * do not show here until updateContent is called again.
     */
    private final List<ArtItem> mItems = new ArrayList<ArtItem>();
    private int width = 100;

    public ArtItemAdapter(Activity activity, List<ArtItem> items) {
        mActivity = activity;
        mItems.addAll(items);
        // The cell side is the screen width divided by 2.2; for example, a 1080 px wide screen
        // gives (int)(1080 / 2.2) = 490 px.
        width = (int) (mActivity.getResources().getDisplayMetrics().widthPixels / 2.2f);
        mInflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public void updateContent(final List<ArtItem> updates) {
        // A null list is ignored, leaving the current items and display unchanged.
        if (updates != null) {
            mItems.clear();
            mItems.addAll(updates);
            notifyDataSetChanged();
        }
    }

        private View getCustomView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.row_art_item, parent, false);
            // Only freshly inflated cells get the square size; recycled cells already carry it.
            v.setLayoutParams(new AbsListView.LayoutParams(width, width));
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final ArtItem item = mItems.get(position);
        // Glide decodes the thumbnail at the cell size and crops it to fill the square, showing
        // the placeholder drawable until it arrives; DiskCacheStrategy.ALL keeps both the source
        // and the resized result on disk.
        Glide.with(mActivity).load(item.getImageThumb())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(width, width).centerCrop()
                .placeholder(R.drawable.thumbnail)
                .into(holder.mImage);
            final View sharedView = holder.mImage;

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, ImageActivity.class);
                i.putExtra("index", position);
                // The cast holds because mItems is always an ArrayList, and the list travels
                // through the intent as parcelables.
                i.putParcelableArrayListExtra("list", (ArrayList<ArtItem>) mItems);
                // The name depends on the position, for example "fullView3", so the opened screen
                // must give its view the same name for the shared-element animation to match.
                String transitionName = "fullView" + position;

                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, sharedView, transitionName);

                // Started for a result with request code 200, so the answer comes back to the
                // hosting activity's onActivityResult.
                ActivityCompat.startActivityForResult(mActivity, i, 200, transitionActivityOptions.toBundle());
            }
        });

        return v;
    }

    private class ViewHolder {
        final ImageView mImage;

        public ViewHolder(View v) {
            mImage = (ImageView) v.findViewById(R.id.img_art_row);
        }
    }
}
