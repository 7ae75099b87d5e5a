package com.ixmelia.assistant;

import android.app.Application;

import guard.ActivityGuard;
import watch.DeviceRegistry;

public class WatchAssistantApp extends Application {
    public boolean initialized;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Remember the verification result. When it fails, the theme setup below is skipped.
        initialized = ActivityGuard.verify(this);
        if (!initialized) {
            return;
        }
        // The stored theme mode is applied only after verification passes.
        DeviceRegistry deviceRegistry = new DeviceRegistry(this);
        android.support.v4.media.session.a_2.e(deviceRegistry.getThemeMode());
    }

}
