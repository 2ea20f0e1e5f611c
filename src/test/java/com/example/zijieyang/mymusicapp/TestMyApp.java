package com.example.zijieyang.mymusicapp;

import com.facebook.soloader.SoLoader;

/**
 * The manifest's MyApp, for Robolectric: Fresco.initialize (called by the adapters) runs SoLoader.init, which needs
 * ApplicationInfo.nativeLibraryDir; that is null under Robolectric. setInTestMode() installs a no-op SoSource first.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
