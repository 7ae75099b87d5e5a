/*
 * Records in initialized whether ActivityGuard.verify passed at startup. Only when it did, it maps
 * the stored theme mode through WatchBridgeDispatcher.nightMode and applies it as the app-wide
 * default night mode.
 */
package com.ixmelia.assistant;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import app.watch.WatchBridgeDispatcher;
import guard.ActivityGuard;

public class WatchAssistantApp extends Application {
    public boolean initialized;

    @Override
    public final void onCreate() {
        super.onCreate();
        initialized = ActivityGuard.verify(this);
        if (!initialized) {
            return;
        }
        WatchBridgeDispatcher deviceRegistry = new WatchBridgeDispatcher(this);
        AppCompatDelegate.setDefaultNightMode(WatchBridgeDispatcher.nightMode(deviceRegistry.getThemeMode()));
    }

}
