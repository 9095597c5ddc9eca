/*
 * Application subclass that publishes itself through a static getInstance and owns a single
 * DBHelper, created in onCreate and lazily recreated by getDBHelper whenever the field is null.
 */
package com.branetia.mehndi.design.app;

import android.app.Application;

import com.branetia.mehndi.design.app.db.DBHelper;

public class App extends Application {
    public static final String _DB_NAME = "mehndi";
    public static final String _APP_NAME = "Mehndi Design";
    public static final String _SECOND_TAB = "Mehndi ART";
    public static final String _BASE_FOLDER = "Mehndi";
    public static final String _LOCAL_FILE = "mehndi";

    public static App getInstance() {
        // Null until onCreate has run.
        return sInstance;
    }

    private static App sInstance;
    private DBHelper mDbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mDbHelper = new DBHelper(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        if (mDbHelper != null)
            mDbHelper = null;
        super.onTerminate();
    }

    public DBHelper getDBHelper() {
        try {
            // A constructor exception is swallowed, so the method can return null.
            if (mDbHelper == null)
                mDbHelper = new DBHelper(getApplicationContext());
        } catch (Exception _ex) {
        }

        return mDbHelper;
    }
}
