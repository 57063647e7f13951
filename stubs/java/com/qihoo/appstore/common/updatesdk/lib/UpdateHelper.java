/*
 * Stand-in for the Qihoo 360 app-store update SDK (com.qihoo.appstore.common.updatesdk.lib),
 * which no registry serves. The update check asks no store and finds no update: the automatic
 * check stays silent, the manual one tells the user the app is up to date.
 */
package com.qihoo.appstore.common.updatesdk.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Checks the app store for a newer version (stand-in: there never is one). */
public class UpdateHelper {
    private static final UpdateHelper instance = new UpdateHelper();

    private Context context;
    private int themeColor;
    private boolean debugMode;

    public static UpdateHelper getInstance() {
        return instance;
    }

    public void init(Context context, int themeColor) {
        this.context = context.getApplicationContext();
        this.themeColor = themeColor;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /** Background check after the delay: finds no update and shows nothing. */
    public void autoUpdate(String packageName, boolean isSilent, long delayMillis) {
    }

    /** Check the user asked for: finds no update and says so in a toast. */
    public void manualUpdate(String packageName) {
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "This is the latest version", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
