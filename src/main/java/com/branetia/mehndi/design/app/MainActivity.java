/*
 * Hosts the app's single screen, a navigation drawer whose items swap the categories, favourites
 * or about section into the content container. Its other drawer buttons hand off to the SdkImpl
 * singleton for sharing, rating, promotions and ads. The current section's fragment tag lives in
 * cTag, which sets the toolbar title, stops the shown section from being re-added, and decides
 * whether Back returns to categories or offers to exit. SdkImpl is created in onCreate before any
 * drawer handler can run and is released in onDestroy. Share results with request code 200 refresh
 * the visible list and trigger an ad attempt.
 */
package com.branetia.mehndi.design.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import com.branetia.mehndi.design.app.common.DBUtil;
import com.branetia.mehndi.design.app.fragments.AboutFragment;
import com.branetia.mehndi.design.app.fragments.CategoriesFragment;
import com.branetia.mehndi.design.app.fragments.FavouriteFragments;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Random;

public class MainActivity extends AppCompatActivity {
    private static final String _ABOUT = "About";
    private static final String _CATEGORY = "Categories";
    private static final String _FAVORITE = "Favourites";
    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    /**
     * Tag of the fragment now in the content container, starting as categories. The tag strings
     * also serve as the visible toolbar titles.
     */
    private String cTag = _CATEGORY;

    /**
     * Sets up the ad splash first, then restores the current section, wires the drawer toggle and
     * adds the categories section on a fresh start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //-------------------StartApp splash-------------------
        SplashConfig conf = SplashConfig.getDefaultSplashConfig();
        conf.setTheme(SplashConfig.Theme.GLOOMY);
        // The SDK is initialised with the key from resources before the splash is requested.
        StartAppSDK.init(this, this.getString(R.string.startapp), true);
        StartAppAd.showSplash(this, savedInstanceState, conf);
        //-------------------StartApp splash end-------------------

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager brings back the last shown fragment, so its tag is
        // read back to keep cTag and the title in step with the screen.
        if (savedInstanceState != null) {
            cTag = getSupportFragmentManager().findFragmentById(R.id.content).getTag();
        }

        mDrawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        this.setTitle(cTag);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(mToolbar);
        // Creates the SdkImpl singleton bound to this activity only when none exists. The drawer,
        // back and result handlers below call getInstance and depend on it.
        SdkImpl.init(this);
        ActionBarDrawerToggle mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.abc_toolbar_collapse_description, R.string.abc_toolbar_collapse_description) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

        };
        // The toggle's own indicator is turned off and a custom icon is used instead. The
        // navigation click listener set below therefore has to open the drawer itself.
        mToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.setDrawerListener(mToggle);
        mToggle.setHomeAsUpIndicator(R.drawable.ic_drawer_toggle);
        // Only on a fresh start. On recreation the restored fragment is already in the container,
        // and adding again would stack a second one.
        if (savedInstanceState == null) {
            this.getSupportFragmentManager().beginTransaction().add(R.id.content, CategoriesFragment.getInstance(false), _CATEGORY).commit();

        }
        mToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        mToggle.syncState();
        mToolbar.setTitle(cTag);
    }

    @Override
    protected void onDestroy() {
        // Clearing the singleton lets the next onCreate build a new one bound to the new activity,
        // because init creates an instance only when none exists.
        SdkImpl.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // When offline, an indefinite snackbar stays up until its Ok action dismisses it.
        if (!DBUtil.isOnline(this)) {
            final Snackbar snackbar = Snackbar.make(this.findViewById(R.id.content_frame), "No Internet Connection!!\nYou can see only cached/saved images", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }
    }

    /**
     * Back first closes an open drawer and does nothing more. Otherwise it leads from any other
     * section to categories, and from categories to the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (!hideSlider()) {
            if (!cTag.equals(_CATEGORY)) {
                // Returns to categories by simulating a tap on its drawer item.
                findViewById(R.id.lin_categories).performClick();
            } else {
                exit();
            }
        }
    }

    private void exit() {
        // nextInt(4) yields 0 to 3. A 0 shows the rating dialog and a 2 shows the promotion
        // dialog. A 1 or 3 falls to the plain exit confirmation, which therefore shows about half
        // the time.
        int num = new Random().nextInt(4);
        if (num == 0) {
            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setTitle("Thanks :)");
            d.setMessage(String.format("If you like %s, Please take a moment to rate it.Thanks for your support", App._APP_NAME));
            d.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SdkImpl.getInstance().onRate();
                }
            });
            d.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            d.setNeutralButton("Cancel", null);
            d.create().show();
        } else if (num == 2) {
            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setTitle("Try New App 'PIP Camera'");
            d.setMessage("Check out our New App for Creating PIP effects and much more...");
            d.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // The store scheme throws when no app can handle it, and the catch then
                        // opens the same page over the web.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.pip.camera.effects"));
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.pip.camera.effects"));
                        startActivity(intent);
                    }
                }
            });
            d.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            d.setNeutralButton("Cancel", null);
            d.create().show();
        } else {
            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setTitle("Thanks :)");
            d.setMessage("Do you want to exit from Mehndi Design?");
            d.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            d.setNegativeButton("No", null);
            d.create().show();
        }

    }

    /**
     * Closes the drawer, then routes the tapped button by id to SdkImpl. An unmatched id only
     * closes the drawer.
     */
    public void onMenuClick(View view) {
        hideSlider();
        switch (view.getId()) {
            case R.id.btn_developer:
                SdkImpl.getInstance().onDeveloper();
                break;
            case R.id.btn_share_app:
                SdkImpl.getInstance().onShareApp();
                break;
            case R.id.btn_whatsapp_app:
                SdkImpl.getInstance().onWhatsAppShareApp();
                break;
            case R.id.btn_facebook:
                SdkImpl.getInstance().onFacebookLike();
                break;
        }
    }

    /**
     * Closes the drawer, then maps the tapped item to a section tag and fragment, or to a one-off
     * action.
     */
    public void onSliderItemClick(View view) {
        hideSlider();
        String tag = "None";
        Fragment fragment = new Fragment();

        switch (view.getId()) {
            case R.id.lin_categories:
                tag = _CATEGORY;
                fragment = CategoriesFragment.getInstance(false);
                break;
            case R.id.lin_favourites:
                tag = _FAVORITE;
                fragment = FavouriteFragments.getInstance();
                break;
            case R.id.lin_about:
                tag = _ABOUT;
                fragment = AboutFragment.getInstance();
                break;
            // Rate and both promotion items act without changing the section, so they return
            // before the swap below.
            case R.id.lin_rate:
                SdkImpl.getInstance().onRate();
                return;
            case R.id.lin_surprise:
                SdkImpl.onSurprise();
                return;
            case R.id.lin_freeapps:
                SdkImpl.onSurprise();
                return;

        }
        // Replacing only when the tag differs means tapping the section already shown keeps its
        // fragment and state. cTag is updated after the commit so Back and the title follow the
        // new section.
        if (!tag.equals(cTag)) {
            this.getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, tag).commit();
            mToolbar.setTitle(tag);
            cTag = tag;
        }
    }

    /**
     * Returns true only when the drawer was open and is now closing. onBackPressed relies on this
     * to stop after closing it.
     */
    private boolean hideSlider() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 matches the share intents started by SdkImpl.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(_CATEGORY);
            if (fragment != null && fragment instanceof CategoriesFragment) {
                if (fragment.isVisible()) {
                    ((CategoriesFragment) fragment).update();
                }
                // Every path ends with one ad attempt. The early returns only skip the favourites
                // lookup once a categories fragment was found.
                SdkImpl.getInstance().showRandomApps();
                return;
            }
            Fragment favouriteFragment = this.getSupportFragmentManager().findFragmentByTag(_FAVORITE);
            if (favouriteFragment != null && favouriteFragment instanceof FavouriteFragments) {
                if (favouriteFragment.isVisible()) {
                    ((FavouriteFragments) favouriteFragment).update();
                }
                SdkImpl.getInstance().showRandomApps();
                return;
            }
        }
        SdkImpl.getInstance().showRandomApps();
    }


}
