/*
 * Holds the app's catalogue of categories and images, parsed from one JSON response, and keeps
 * each item's favourite flag and saved file path in a private SharedPreferences file. setJson
 * parses a new response, then writes it to a cache file after passing it through
 * AppBanner.Crypto.put with a key derived from the app's signing certificate. The getters re-read
 * and re-parse that file on every call, so each result reflects the last saved response merged
 * with the current preferences. The constructor sets the static key that readFromFile and
 * saveToFile use.
 */
package com.branetia.mehndi.design.app.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.branetia.apps.AppBanner;
import com.branetia.mehndi.design.app.App;
import com.branetia.mehndi.design.app.model.ArtItem;
import com.branetia.mehndi.design.app.model.CategoryItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBHelper {
    private SharedPreferences mPreferences;
    public static String APIKEY="LlqLDdMvJomuIAjtlKqcbIbq9fx0ogHP1A3myaVT2FU+JIXVuC+Wr4gf+8VopFFu6ALzyG+Cikna4MAybyyA+w0VuKblFNiWvwr/477h6LE=";
    /**
     * Shared result lists: reset clears and refills them, and getAllCategories and getAllMedia
     * return these same objects, so any list a caller holds changes on the next reset.
     */
    private final List<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
    private final List<ArtItem> items = new ArrayList<ArtItem>();
    public static String key;

    /**
     * Takes a SHA digest of the first signing certificate and Base64-encodes it with DEFAULT
     * flags, which end the text with a newline; if there are no signatures or the lookup throws, a
     * fixed fallback string is returned instead.
     */
    private static String getKey(Context context) {
        try {
            @SuppressLint("PackageManagerGetSignatures")
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures.length != 0) {
                Signature s = signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(s.toByteArray());
                return new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
        }
        return  "LifeStyle";
    }

    public DBHelper(Context c) {
        mPreferences = c.getSharedPreferences("design", Context.MODE_PRIVATE);
        // Sets the static key used by readFromFile and saveToFile, so a DBHelper must be
        // built before either of them is called.
        key=getKey(c);
    }
    public void setJson(Context c, String json) {
        // reset catches its own parse errors, so the response is still written to the file even
        // when it fails to parse; any other exception here is swallowed.
        try {
            reset(json);
            saveToFile(c, json);
        } catch (Exception e) {
        }
    }

    private void reset(final String response) {
        // A null response leaves both lists as they were. Otherwise both lists are cleared first,
        // so a parse error part way through leaves only the entries read before it; a missing
        // "categories" array throws at length() and leaves both lists empty.
        if (response != null)
            try {
                categoryItems.clear();
                items.clear();
                JSONObject jObj = new JSONObject(response);
                final JSONArray jCat = jObj.optJSONArray("categories");
                {
                    for (int i = 0; i < jCat.length(); i++) {
                        JSONObject job = jCat.getJSONObject(i);
                        CategoryItem item = new CategoryItem(job);
                        // Favourite flags live in preferences under "categoryFav_" plus the id,
                        // not in the JSON, so they survive a new response.
                        item.setFavorite(mPreferences.getBoolean("categoryFav_" + item.getId(), false));
                        categoryItems.add(item);

                    }
                }

                final JSONArray jItem = jObj.optJSONArray("images");
                {
                    for (int i = 0; i < jItem.length(); i++) {
                        JSONObject job = jItem.getJSONObject(i);
                        ArtItem item = new ArtItem(job);
                        item.setFavorite(mPreferences.getBoolean("fav_" + item.getId(), false));
                        // Attaches the path stored by updateAsSavedMedia, linking the item to a
                        // file saved earlier.
                        String path = mPreferences.getString("saved_path" + item.getId(), null);
                        if (path != null) {
                            item.setLocalPath(path);
                        }

                        items.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public long updateAsFavMedia(ArtItem item) {
        // Stores the opposite of the item's current flag, so each call toggles it; the item object
        // is not changed, and the new value appears only after the next reset. The method always
        // returns 1.
        mPreferences.edit().putBoolean("fav_" + item.getId(), !item.isFavorite()).commit();
        return 1;
    }

    public long updateAsFavCategory(CategoryItem item) {
        mPreferences.edit().putBoolean("categoryFav_" + item.getId(), !item.isFavorite()).commit();
        return 1;
    }

    public long updateAsSavedMedia(long id, String path) {
        // Stores the path under "saved_path" plus the id, which is the key reset reads back.
        mPreferences.edit().putString("saved_path" + id, path).commit();
        return 1;
    }

    public List<CategoryItem> getAllCategories() {
        try {
            // Re-reads and re-parses the cache file on every call; if no file exists, readFromFile
            // returns null and reset keeps the previous lists.
            reset(readFromFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return categoryItems;
    }

    public List<CategoryItem> getFavCategories() {
        final List<CategoryItem> items = new ArrayList<CategoryItem>();
        for (CategoryItem item : getAllCategories()) {
            if (item.isFavorite())
                items.add(item);
        }
        return items;
    }

    public List<ArtItem> getMediaByCategoriesId(String catId, boolean qFav) {
        final List<ArtItem> items = new ArrayList<ArtItem>();
        // Filters a fresh parse of all media to the items whose category equals catId exactly.
        for (ArtItem item : getAllMedia()) {
            if (item.getCategory().equals(catId))
                items.add(item);
        }
        return items;
    }

    public List<ArtItem> getFavouriteMedia() {
        final List<ArtItem> items = new ArrayList<ArtItem>();
        // Each call triggers a full re-read and re-parse through getAllMedia before filtering by
        // the stored favourite flag.
        for (ArtItem item : getAllMedia()) {
            if (item.isFavorite())
                items.add(item);
        }
        return items;
    }

    public List<ArtItem> getAllMedia() {
        try {
            reset(readFromFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }

    public boolean unhideAll() {
        return false;
    }

    private static void saveToFile(Context c, String content) {
        // The file sits in a "Mehndi" folder inside the app cache directory and is overwritten on
        // each save, so only the latest response is kept.
        File dir = new File(App.getInstance().getCacheDir(), "Mehndi");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "response");
        FileOutputStream fos = null;
        Writer out = null;

        try {
            fos = new FileOutputStream(file);
            out = new OutputStreamWriter(fos, "UTF-8");
            // The content goes through AppBanner.Crypto.put with the signature key before it is
            // written. readFromFile passes the file text to AppBanner.Crypto.get with the same
            // key.
            out.write(AppBanner.Crypto.put(key, content));
            out.flush();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }

        }
    }

    public static String readFromFile() throws IOException {
        // Returns null when App has no instance yet or no response has been saved.
        if (App.getInstance() != null) {
            File dir = new File(App.getInstance().getCacheDir(), "Mehndi");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, "response");
            if (file.exists()) {
                StringBuilder fileText = new StringBuilder();
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    fileText.append(line);
                    fileText.append('\n');
                }
                br.close();
                // The file text, with every line ending in a newline, goes to AppBanner.Crypto.get
                // with the same signature key that saveToFile used.
                return AppBanner.Crypto.get(key, fileText.toString());
            }
        }
        return null;
    }
}
