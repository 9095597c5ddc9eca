/*
 * Drives the app's main activity through Robolectric and checks what a user would see: the
 * categories grid, the offline snackbar, the navigation drawer, back handling, rotation, outgoing
 * intents and ad rotation. Each test starts with launch() from AppHarness and reads the screen
 * through helpers such as toolbar, grid and snackbar, moving the main looper forward with idle,
 * frames or waitFor between steps. Some tests write straight to the app's DBHelper and then launch
 * or reopen a screen to see the change, so the expected names and counts depend on the data the
 * database holds when the app starts.
 */
package com.branetia.mehndi.design.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetia.mehndi.design.app.db.DBHelper;
import com.branetia.mehndi.design.app.model.CategoryItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;


public class MainScreenTest extends AppHarness {

    /**
     * Finds the view by id under parent and reads its text; a missing id or a view that is not a
     * TextView ends the test with an exception, not an assertion failure.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Only the first three cells are checked, in order, so the grid must lay out at least three
     * children at launch, each with a name, an item count and the empty favourite mark.
     */
    @Test
    public void opensOnCategoriesGridWithNamesCountsMarksAndThumbnails() throws Exception {
        MainActivity activity = launch();
        assertEquals("Categories", toolbar(activity).getTitle());
        assertTrue(shows(toolbar(activity).getNavigationIcon(), R.drawable.ic_drawer_toggle));
        assertNull(snackbar(activity));
        GridView grid = grid(activity, R.id.gd_category);
        String[][] rows = {{"Arabic", "3"}, {"Bridal", "3"}, {"Simple", "2"}};
        for (int i = 0; i < rows.length; i++) {
            View row = grid.getChildAt(i);
            assertEquals(rows[i][0], text(row, R.id.tv_category_name));
            assertEquals(rows[i][1], text(row, R.id.count));
            assertTrue(shows(((ImageView) row.findViewById(R.id.img_cat_fav)).getDrawable(), R.drawable.ic_grid_fav));
        }
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.img_category_row);
        // The first cell starts with the placeholder thumbnail, so the test polls until any other
        // drawable replaces it instead of checking at once.
        waitFor(() -> !shows(thumb.getDrawable(), R.drawable.thumbnail));
    }

    @Test
    public void offlineNoticeStaysUntilOk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the active network before launch means the activity sees no connection from its
        // first check.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = launch();
        // Moving the clock a full minute checks that the notice does not dismiss itself on a
        // timer; only the action click below removes it.
        idle(60000);
        assertTrue(snackbar(activity).startsWith("No Internet Connection!!"));
        activity.findViewById(R.id.snackbar_action).performClick();
        idle(1000);
        assertNull(snackbar(activity));
    }

    @Test
    public void favouriteSetThroughDBHelperShowsAfterRestart() throws Exception {
        launch();
        DBHelper helper = App.getInstance().getDBHelper();
        // Index 1 is the second category, so after the restart the second grid cell must show the
        // filled mark.
        helper.updateAsFavCategory(helper.getAllCategories().get(1));
        // The first activity is torn down completely before a fresh launch, so the filled mark can
        // only come from the stored favourite.
        main.pause().stop().destroy();
        MainActivity again = launch();
        ImageView mark = grid(again, R.id.gd_category).getChildAt(1).findViewById(R.id.img_cat_fav);
        assertTrue(shows(mark.getDrawable(), R.drawable.ic_grid_fav_fill));
    }

    @Test
    public void drawerItemsSwitchScreenAndTitle() throws Exception {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = toolbar(activity);
        // The navigation toggle is reached by type rather than by id, so every ImageButton child
        // of the toolbar is clicked to open the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer opens and closes with an animation, so time moves forward before its state is
        // read.
        frames(activity, 1000);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        activity.findViewById(R.id.lin_about).performClick();
        frames(activity, 1000);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals("About", toolbar.getTitle());
        View content = activity.findViewById(R.id.content);
        assertEquals(App._APP_NAME, text(content, R.id.tv_app_name));
        assertEquals("Version 1.0", text(content, R.id.tv_version));

        activity.findViewById(R.id.lin_favourites).performClick();
        idle(100);
        assertEquals("Favourites", toolbar.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(App._SECOND_TAB, tabs.getTabAt(1).getText());
    }

    /**
     * Back is checked at three levels: an open drawer only closes, a secondary screen returns to
     * the Categories fragment, and on Categories a dialog appears while the activity keeps
     * running.
     */
    @Test
    public void backClosesDrawerThenReturnsToCategoriesThenOffersExit() throws Exception {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        frames(activity, 1000);
        activity.onBackPressed();
        frames(activity, 1000);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // No dialog exists yet, so the dialog found at the end can only come from the last back
        // press.
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.lin_about).performClick();
        idle(100);
        activity.onBackPressed();
        idle(100);
        assertEquals("Categories", toolbar(activity).getTitle());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Categories"));
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void screenShownBeforeRotationKeepsItsTitleAndBackStillReturnsToCategories() throws Exception {
        launch().findViewById(R.id.lin_favourites).performClick();
        idle(100);
        // recreate rebuilds the activity as a configuration change would, so the Favourites title
        // must come back from saved state, and back must still lead to Categories without an exit
        // dialog.
        MainActivity activity = main.recreate().get();
        idle(100);
        assertEquals("Favourites", toolbar(activity).getTitle());
        activity.onBackPressed();
        idle(100);
        assertEquals("Categories", toolbar(activity).getTitle());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerActionsSendTheirIntentsAndAdsShow() throws Exception {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.lin_rate).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadow.getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btn_developer).performClick();
        assertEquals("market://search?q=pub:Sample Studio", shadow.getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btn_facebook).performClick();
        assertEquals("http://www.facebook.com/YOUR_FACEBOOK_PAGE_ID", shadow.getNextStartedActivity().getDataString());

        activity.findViewById(R.id.btn_share_app).performClick();
        // Share and WhatsApp both start a chooser for a result with request code 200, and the real
        // intent is carried inside it under EXTRA_INTENT.
        IntentForResult share = shadow.getNextStartedActivityForResult();
        assertEquals(200, share.requestCode);
        Intent sent = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
        activity.findViewById(R.id.btn_whatsapp_app).performClick();
        IntentForResult whatsApp = shadow.getNextStartedActivityForResult();
        assertEquals(200, whatsApp.requestCode);
        assertEquals("com.whatsapp", ((Intent) whatsApp.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        // The test expects the returning share result, the surprise item and the free-apps item to
        // add one ad each, so the count rises by exactly 3 and the screen stays on Categories.
        int ads = adIndex();
        shadow.receiveResult(share.intent, Activity.RESULT_OK, null);
        activity.findViewById(R.id.lin_surprise).performClick();
        activity.findViewById(R.id.lin_freeapps).performClick();
        assertEquals(ads + 3, adIndex());
        assertEquals("Categories", toolbar(activity).getTitle());
    }

    @Test
    public void adsRotateThroughStartAppAppBrainAndAppnext() throws Exception {
        launch();
        // Eight calls must reach all three networks; each stub SDK writes one log line per shown
        // ad, which is what the tag checks below read, and both Appnext formats must appear.
        for (int i = 0; i < 8; i++) {
            SdkImpl.getInstance().showRandomApps();
        }
        assertFalse(ShadowLog.getLogsForTag("StartApp").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("AppBrain").isEmpty());
        StringBuilder appnext = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Appnext")) {
            appnext.append(item.msg).append('\n');
        }
        assertTrue(appnext.toString().contains("FullScreenVideo shown"));
        assertTrue(appnext.toString().contains("Interstitial shown"));
    }

    @Test
    public void favouritesShowFavouritedAndDropUnfavouritedOnReturn() throws Exception {
        MainActivity activity = launch();
        DBHelper helper = App.getInstance().getDBHelper();
        // Favouriting category 0 and media 1 leaves exactly one item on each tab, the category
        // being Arabic.
        helper.updateAsFavCategory(helper.getAllCategories().get(0));
        helper.updateAsFavMedia(helper.getAllMedia().get(1));
        activity.findViewById(R.id.lin_favourites).performClick();
        waitFor(() -> grid(activity, R.id.gd_category).getChildCount() == 1);
        assertEquals("Arabic", ((CategoryItem) grid(activity, R.id.gd_category).getAdapter().getItem(0)).getName());
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        GridView art = grid(activity, R.id.gd_art);
        waitFor(() -> art.getChildCount() == 1);

        art.getChildAt(0).performClick();
        // The click starts ImageActivity, and the harness takes it over as its own controller;
        // back closes it and returns its result code to the main activity.
        ActivityController<ImageActivity> image = open(main, ImageActivity.class);
        // 1/1 because the favourites art list holds a single image.
        assertEquals("1/1", toolbar(image.get()).getTitle());
        // Clicking the favourite action on an image that is already a favourite removes it, so on
        // return the art tab must empty while the category tab keeps its one item.
        shadowOf(image.get()).clickMenuItem(R.id.action_favourite);
        assertEquals(Activity.RESULT_OK, back(image, main));
        waitFor(() -> art.getAdapter().getCount() == 0);
        assertEquals(1, grid(activity, R.id.gd_category).getAdapter().getCount());
    }
}
