/*
 * Tests the category screen opened from the main grid: its title, images and backdrop load, and
 * the floating button toggles the category's favourite and saves it. They also check that the
 * result sent back is OK only once the button was pressed, after which the main grid shows the new
 * favourite mark.
 */
package com.branetia.mehndi.design.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.widget.ImageView;

import com.branetia.mehndi.design.app.db.DBHelper;
import com.branetia.mehndi.design.app.model.CategoryItem;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class CategoryScreenTest extends AppHarness {

    /**
     * Cell 1 of the main grid is the Bridal category in the bundled data, as the title check below
     * confirms.
     */
    private ActivityController<ArtGridActivity> openBridal() throws InterruptedException {
        launch();
        grid(main.get(), R.id.gd_category).getChildAt(1).performClick();
        return open(main, ArtGridActivity.class);
    }

    @Test
    public void tappedCategoryOpensWithNameBackdropAndImages() throws Exception {
        ArtGridActivity screen = openBridal().get();
        assertEquals("Bridal", ((CollapsingToolbarLayout) screen.findViewById(R.id.collapsing_toolbar)).getTitle());
        // Bridal has three images in the bundled data, matching the count in DataTest.
        waitFor(() -> grid(screen, R.id.gd_category).getChildCount() == 3);
        waitFor(() -> ((ImageView) screen.findViewById(R.id.backdrop)).getDrawable() != null);
    }

    @Test
    public void fabFavouritesCategoryAndMainGridFollowsOnBack() throws Exception {
        ActivityController<ArtGridActivity> screen = openBridal();
        FloatingActionButton fab = screen.get().findViewById(R.id.fab);
        assertTrue(shows(fab.getDrawable(), R.drawable.ic_menu_like));
        fab.performClick();
        assertEquals("Category added as favourite", snackbar(screen.get()));
        assertTrue(shows(fab.getDrawable(), R.drawable.ic_menu_liked));
        // A fresh DBHelper reads from storage, so this shows the favourite was saved and not only
        // held in memory.
        assertEquals("Bridal", new DBHelper(App.getInstance()).getFavCategories().get(0).getName());

        assertEquals(Activity.RESULT_OK, back(screen, main));
        // The main grid reloads in the background after the OK result, so this polls until the
        // adapter's item 1 comes back flagged.
        waitFor(() -> ((CategoryItem) grid(main.get(), R.id.gd_category).getAdapter().getItem(1)).isFavorite());
        ImageView mark = grid(main.get(), R.id.gd_category).getChildAt(1).findViewById(R.id.img_cat_fav);
        waitFor(() -> shows(mark.getDrawable(), R.drawable.ic_grid_fav_fill));

        grid(main.get(), R.id.gd_category).getChildAt(1).performClick();
        FloatingActionButton again = open(main, ArtGridActivity.class).get().findViewById(R.id.fab);
        // Reopening reads the saved state, so the button starts filled.
        assertTrue(shows(again.getDrawable(), R.drawable.ic_menu_liked));
    }

    @Test
    public void resultIsOkOnlyAfterAToggle() throws Exception {
        ActivityController<ArtGridActivity> screen = openBridal();
        assertEquals(Activity.RESULT_CANCELED, back(screen, main));

        grid(main.get(), R.id.gd_category).getChildAt(1).performClick();
        screen = open(main, ArtGridActivity.class);
        FloatingActionButton fab = screen.get().findViewById(R.id.fab);
        // Two presses bring the icon back to where it started, yet the result is still OK, because
        // any press counts even when it is undone.
        fab.performClick();
        fab.performClick();
        assertTrue(shows(fab.getDrawable(), R.drawable.ic_menu_like));
        assertEquals(Activity.RESULT_OK, back(screen, main));
        // The stored favourite list is empty again after the two presses.
        assertTrue(new DBHelper(App.getInstance()).getFavCategories().isEmpty());
    }
}
