/*
 * Backs a grid of category tiles. Each square cell shows the category name, its item count, a
 * filled or empty favourite icon and a thumbnail loaded with Glide. getView hands off to
 * getCustomView, which reuses recycled cells through a ViewHolder stored in the view tag. Tapping
 * a cell opens an art grid screen for that category, passing the CategoryItem under "cat" and
 * animating the thumbnail as a shared element named "image". updateContent replaces the whole list
 * and makes the attached view redraw.
 */
package com.branetia.mehndi.design.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branetia.mehndi.design.app.ArtGridActivity;
import com.branetia.mehndi.design.app.ArtGridActivityHC;
import com.branetia.mehndi.design.app.R;
import com.branetia.mehndi.design.app.model.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private final List<CategoryItem> mItems = new ArrayList<CategoryItem>();
    private final Activity mActivity;
    private final LayoutInflater mInflater;
    private int width = 100;

    public CategoryAdapter(Activity activity, List<CategoryItem> result) {
        mActivity = activity;
        mItems.addAll(result);
        // The cell side is the screen width over 2.3, a little smaller than the art grid's 2.2;
        // for example, 1080 px gives (int)(469.56) = 469 px.
        width = (int) (mActivity.getResources().getDisplayMetrics().widthPixels / 2.3f);
        mInflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Returns CategoryItem rather than Object, so callers get the typed item without a cast.
     */
    @Override
    public CategoryItem getItem(int position) {
        return mItems.get(position);
    }

    public void updateContent(final List<CategoryItem> updates) {
        // The caller must pass a non-null list: the items are cleared first, and addAll on null
        // then throws, leaving the adapter empty.
        mItems.clear();
        mItems.addAll(updates);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(final int position, View convertView, final ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null) { // if it's not recycled, initialize some attributes

            v = mInflater.inflate(R.layout.row_gd_category, parent, false);
            v.setLayoutParams(new AbsListView.LayoutParams(width, width));
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final CategoryItem item = mItems.get(position);

        holder.tvTitle.setText(item.getName());
        // The favourite state comes from the item itself, so a change shows only after the item is
        // updated and the grid redrawn.
        holder.mImgFav.setImageResource(item.isFavorite() ? R.drawable.ic_grid_fav_fill : R.drawable.ic_grid_fav);
        // Adding the empty string turns the int into text; passing the int directly would make
        // setText treat it as a string resource id.
        holder.tvCount.setText("" + item.getCount());
        // Every cell's image gets the same name, "image", which matches the name handed to
        // makeSceneTransitionAnimation in the click handler.
        ViewCompat.setTransitionName(holder.mImage, "image");

            Glide.with(mActivity).load(item.getThumb())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(width, width).centerCrop()
                    .placeholder(R.drawable.thumbnail)
                    .into(holder.mImage);

        final View sharedView = holder.mImage;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                // Picks ArtGridActivity on API 11 (Honeycomb) and later, and ArtGridActivityHC on
                // older devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    i = new Intent(mActivity, ArtGridActivity.class);
                else
                    i = new Intent(mActivity, ArtGridActivityHC.class);

                // Passing the item as an extra requires CategoryItem to be Parcelable or
                // Serializable; the opened screen reads it back under "cat".
                i.putExtra("cat", item);

                String transitionName = "image";
                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        mActivity, sharedView, transitionName);
                // Uses request code 200, the same one ArtItemAdapter uses, so the hosting
                // activity's onActivityResult cannot tell the two sources apart by code.
                ActivityCompat.startActivityForResult(mActivity, i, 200, transitionActivityOptions.toBundle());
            }
        });

        return v;
    }

    private class ViewHolder {
        final ImageView mImage;
        final TextView tvCount;
        final TextView tvTitle;
        final ImageView mImgFav;

        public ViewHolder(View v) {
            tvTitle = (TextView) v.findViewById(R.id.tv_category_name);
            mImage = (ImageView) v.findViewById(R.id.img_category_row);
            tvCount = (TextView) v.findViewById(R.id.count);
            mImgFav = (ImageView) v.findViewById(R.id.img_cat_fav);
        }
    }
}
