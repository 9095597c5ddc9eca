/*
 * Holds one category: an id, a name, two image URLs and a count read from JSON, plus a favourite
 * flag set later. It is Parcelable under the same rule as ArtItem: the Parcel constructor must
 * read fields in the order writeToParcel writes them.
 */
package com.branetia.mehndi.design.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One category of the bundled data. The favourite flag is not in the JSON; DBHelper sets it from
 * preferences.
 */
public class CategoryItem implements Parcelable {
    private final int id;
    private final String name;
    private final String thumb;
    private final String themeImage;
    private final int count;
    private boolean favorite;

    /**
     * id and name are required and throw JSONException when absent. thumb and themeImage default
     * to the empty string, and count defaults to 0.
     */
    public CategoryItem(JSONObject job) throws JSONException {
        id = job.getInt("id");
        name = job.getString("name");
        thumb = job.optString("thumb");
        themeImage = job.optString("themeImage");
        // count is taken as the JSON gives it and is not checked against the images that name this
        // category.
        count = job.optInt("count");
    }

    private CategoryItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        thumb = in.readString();
        themeImage = in.readString();
        count = in.readInt();
        // The flag was written as an int, 1 or 0, so any non-zero value reads back as true.
        favorite = in.readInt() != 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getThemeImage() {
        return themeImage;
    }

    public int getCount() {
        return count;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(thumb);
        dest.writeString(themeImage);
        dest.writeInt(count);
        dest.writeInt(favorite ? 1 : 0);
    }

    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) {
            return new CategoryItem(in);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };
}
