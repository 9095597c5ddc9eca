/*
 * Checks DBHelper's storage directly. The cached bundled file does not show its plain text, a
 * fresh DBHelper reads it back with the expected counts, favourites and saved paths persist across
 * instances, and a response without categories empties both lists. Each restarted DBHelper is
 * built anew, as the next app start would build it.
 */
package com.branetia.mehndi.design.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branetia.mehndi.design.app.common.DBUtil;
import com.branetia.mehndi.design.app.db.DBHelper;
import com.branetia.mehndi.design.app.model.ArtItem;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class DataTest extends AppHarness {

    @Test
    public void bundledDataIsCachedEncryptedAndReadBackAfterRestart() throws Exception {
        launch();
        File cache = new File(App.getInstance().getCacheDir(), "Mehndi/response");
        // The raw cache bytes must not contain Arabic, a category name in the bundled data, so the
        // file is not stored as plain JSON.
        assertFalse(new String(Files.readAllBytes(cache.toPath())).contains("Arabic"));
        DBHelper restarted = new DBHelper(App.getInstance());
        // The bundled data holds 3 categories and 8 images, 3 of them in Bridal, and the second
        // Bridal image carries a rotation of 90.
        assertEquals(3, restarted.getAllCategories().size());
        assertEquals(8, restarted.getAllMedia().size());
        assertEquals(3, restarted.getMediaByCategoriesId("Bridal", false).size());
        assertEquals(90, restarted.getMediaByCategoriesId("Bridal", false).get(1).getRotation());
    }

    @Test
    public void favouritesAndSavedPathsSurviveRestartAndFilter() {
        App app = App.getInstance();
        DBHelper helper = app.getDBHelper();
        // setJson is called directly so this test does not depend on launch having filled the
        // cache.
        helper.setJson(app, DBUtil.readFile(app, App._LOCAL_FILE).toString());
        // Index 2 of the categories is Simple, as the check after the restart confirms.
        helper.updateAsFavCategory(helper.getAllCategories().get(2));
        ArtItem art = helper.getAllMedia().get(0);
        helper.updateAsFavMedia(art);
        // Only the path is recorded and no file is written; isDownloaded goes by the stored path
        // alone.
        helper.updateAsSavedMedia(art.getId(), "/sdcard/Mehndi/Arabic101.png");

        DBHelper restarted = new DBHelper(app);
        assertEquals(1, restarted.getFavCategories().size());
        assertEquals("Simple", restarted.getFavCategories().get(0).getName());
        ArtItem favourite = restarted.getFavouriteMedia().get(0);
        assertEquals(1, restarted.getFavouriteMedia().size());
        assertEquals(101L, favourite.getId());
        assertTrue(favourite.isDownloaded());
        assertEquals("/sdcard/Mehndi/Arabic101.png", favourite.getLocalPath());
        assertFalse(restarted.getAllMedia().get(1).isDownloaded());

        // Calling updateAsFavMedia on an item that is already a favourite removes it, so the call
        // toggles.
        restarted.updateAsFavMedia(favourite);
        assertTrue(new DBHelper(app).getFavouriteMedia().isEmpty());
    }

    @Test
    public void responseWithoutCategoriesLeavesBothListsEmpty() {
        App app = App.getInstance();
        DBHelper helper = app.getDBHelper();
        helper.setJson(app, DBUtil.readFile(app, App._LOCAL_FILE).toString());
        // The second setJson replaces the first data set. With no categories in it, the earlier
        // images are dropped as well and are not kept.
        helper.setJson(app, "{\"images\": [{\"id\": 1, \"category\": \"Arabic\", \"imageUrl\": \"a.png\"}]}");
        assertTrue(helper.getAllCategories().isEmpty());
        assertTrue(helper.getAllMedia().isEmpty());
    }
}
