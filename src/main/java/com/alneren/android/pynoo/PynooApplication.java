/*
 * Runs once per process before any screen. onCreate stores the singleton for getInstance and may
 * replace Constants.URL.ApiUrl, and it does this before initialising the image loaders and
 * DataBase.sqlHelper, so later code sees the chosen server. Every YCBaseFragmentActivity adds
 * itself to activities in onCreate and removes itself in onDestroy, so exit() can finish whatever
 * screens are still open.
 */
package com.alneren.android.pynoo;

import android.app.Activity;
import android.app.Application;

import com.alneren.android.pynoo.basedata.DataBase;
import com.alneren.android.pynoo.basedata.SQLiteHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The app: sets up the image loaders and the local database, and keeps the open screens so that
 * exit() can close them all. The system property "pynoo.api.url" points the API at another server.
 */
public class PynooApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance called before the Application is created returns
     * null.
     */
    private static PynooApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public String mNew_coupon_count = "0";
    public boolean isSeeApi;

    public static PynooApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so code reached during the rest of start-up can already call
        // getInstance.
        instance = this;
        String apiUrl = System.getProperty("pynoo.api.url");
        // An unset or empty property keeps the ApiUrl compiled into Constants.
        if (apiUrl != null && !apiUrl.isEmpty()) {
            Constants.URL.ApiUrl = apiUrl;
        }
        Fresco.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        DataBase.sqlHelper = new SQLiteHelper(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void exit() {
        // Loops over a copy, so removeActivity calls made while screens finish cannot change the
        // list under the iterator and throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Emptied at once, so a later exit() does not finish these screens again; a later
        // removeActivity on an absent screen does nothing.
        activities.clear();
    }
}
