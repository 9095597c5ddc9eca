/*
 * Provides a base for Robolectric screen tests. launch starts MainActivity from the launcher
 * intent and waits until the category grid shows three cells. open and back move between
 * activities in the system's lifecycle order and pass the result code back. waitFor and idle
 * advance the paused main looper while background loads run on real threads. Other helpers read
 * views, menus, snackbars and drawable pixels, and adIndex reads a private static counter of
 * SdkImpl by reflection. launch sets main, which tests then pass to open and back.
 */
package com.branetia.mehndi.design.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app from its launcher intent and moves between its screens as the system does, with
 * the main looper and the loading threads running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ActivityController<MainActivity> main;

    /**
     * adIndex reads _adIndex as a static field, so the SDK is destroyed after each test to keep
     * its state from carrying into the next one.
     */
    @After
    public void releaseAds() {
        SdkImpl.destroy();
    }

    protected MainActivity launch() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest's launcher entry points at MainActivity before building it.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Three is the number of categories in the bundled data, as DataTest also asserts.
        waitFor(() -> grid(main.get(), R.id.gd_category).getChildCount() == 3);
        return main.get();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times. Each round sleeps 20 ms of real time so the loading threads can
        // work, then runs 50 ms of looper time so their results get delivered. That gives about 6
        // s of real time before the final assert fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static void idle(int millis) {
        // The paused looper runs only the tasks that fall due within this span of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper for `millis`, drawing the screen every frame as a display does, so
     * that animations driven by drawing move on.
     */
    protected static void frames(Activity activity, int millis) {
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws once per 16 ms step, roughly like a 60 fps display; 1000 ms gives 63 frames.
        for (int t = 0; t < millis; t += 16) {
            idle(16);
            decor.draw(new Canvas(screen));
        }
    }

    /**
     * Opens the screen that `from` has just started for a result.
     */
    protected static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
        Intent intent = shadowOf(from.get()).getNextStartedActivityForResult().intent;
        // Cleared so that the next open call reads the next started activity and not this one.
        shadowOf(from.get()).clearNextStartedActivities();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Pausing the old screen, setting up the new one, then stopping the old one matches the
        // order of a real screen switch.
        from.pause();
        ActivityController<T> to = Robolectric.buildActivity(type, intent).setup();
        from.stop();
        return to;
    }

    /**
     * Presses back on `child` and hands its result to `parent`, which comes to the front again.
     */
    protected static int back(ActivityController<?> child, ActivityController<?> parent) {
        Activity activity = child.get();
        // onBackPressed sets the result and finishes. The child's own starting intent is then
        // passed as the request the result answers.
        activity.onBackPressed();
        child.pause().stop().destroy();
        // The order restart, result, resume matches the system, which delivers onActivityResult
        // before onResume.
        parent.restart();
        int result = shadowOf(activity).getResultCode();
        shadowOf(parent.get()).receiveResult(activity.getIntent(), result, null);
        parent.resume();
        return result;
    }

    protected static GridView grid(Activity activity, int id) {
        return (GridView) activity.findViewById(id);
    }

    protected static Toolbar toolbar(Activity activity) {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    protected static MenuItem menuItem(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return toolbar(activity).getMenu().findItem(id);
    }

    protected static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Whether the drawable draws the same pixels as the drawable resource.
     */
    protected static boolean shows(Drawable drawable, int resId) {
        // Bitmap.sameAs compares pixel by pixel, so two drawables count as equal when they render
        // the same at their intrinsic sizes.
        return pixels(drawable).sameAs(pixels(RuntimeEnvironment.getApplication().getDrawable(resId)));
    }

    private static Bitmap pixels(Drawable drawable) {
        // A new drawable from the constant state is drawn, so setting its bounds leaves the
        // drawable on screen untouched.
        Drawable copy = drawable.getConstantState().newDrawable();
        Bitmap bitmap = Bitmap.createBitmap(copy.getIntrinsicWidth(), copy.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        copy.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        copy.draw(new Canvas(bitmap));
        return bitmap;
    }

    protected static int adIndex() throws ReflectiveOperationException {
        Field field = SdkImpl.class.getDeclaredField("_adIndex");
        field.setAccessible(true);
        return field.getInt(null);
    }
}
