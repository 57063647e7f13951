/*
 * Runs SoLoader.setInTestMode before PynooApplication's own onCreate, so that order is what lets
 * the app's start-up run under Robolectric.
 */
package com.alneren.android.pynoo;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric picks this up in place of PynooApplication: Fresco's native loader needs test mode here.
 */
public class TestPynooApplication extends PynooApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
