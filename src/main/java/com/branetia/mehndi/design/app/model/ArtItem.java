/*
 * Holds one design image. Most fields are read from a JSON object of the bundled data, while the
 * saved local path and the favourite flag stay mutable so DBHelper can set them. The class is
 * Parcelable so it can travel in an Intent or a Bundle. writeToParcel and the Parcel constructor
 * must keep the same field order and types, or every field after a mismatch reads wrong.
 */
package com.branetia.mehndi.design.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One design image of the bundled data. The favourite flag and the saved local path are not in the
 * JSON; DBHelper sets them from preferences.
 */
public class ArtItem implements Parcelable {
    private final long id;
    private final String title;
    private final String category;
    private final String imageUrl;
    private final String imageThumb;
    private final int rotation;
    private String localPath;
    private boolean favorite;

    /**
     * id, category and imageUrl are required and throw JSONException when missing. title falls
     * back to the empty string, imageThumb falls back to imageUrl, and rotation falls back to 0.
     */
    public ArtItem(JSONObject job) throws JSONException {
        id = job.getLong("id");
        title = job.optString("title");
        category = job.getString("category");
        imageUrl = job.getString("imageUrl");
        // When the JSON has no thumbnail, the full image URL is used as the thumbnail.
        imageThumb = job.optString("imageThumb", imageUrl);
        rotation = job.optInt("rotation");
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    private ArtItem(Parcel in) {
        id = in.readLong();
        title = in.readString();
        category = in.readString();
        imageUrl = in.readString();
        imageThumb = in.readString();
        rotation = in.readInt();
        localPath = in.readString();
        // favorite is written as 1 or 0, and any non-zero value reads back as true.
        favorite = in.readInt() != 0;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The name of the category the image belongs to.
     */
    public String getCategory() {
        return category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    /**
     * Degrees to rotate the image by before it is shown or saved.
     */
    public int getRotation() {
        return rotation;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Only the presence of a path counts here; whether the file still exists is not checked.
     */
    public boolean isDownloaded() {
        return localPath != null;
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
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeString(imageUrl);
        dest.writeString(imageThumb);
        dest.writeInt(rotation);
        // localPath may be null; writeString carries a null through, and the reader gets null
        // back.
        dest.writeString(localPath);
        dest.writeInt(favorite ? 1 : 0);
    }

    public static final Creator<ArtItem> CREATOR = new Creator<ArtItem>() {
        @Override
        public ArtItem createFromParcel(Parcel in) {
            return new ArtItem(in);
        }

        @Override
        public ArtItem[] newArray(int size) {
            return new ArtItem[size];
        }
    };
}
