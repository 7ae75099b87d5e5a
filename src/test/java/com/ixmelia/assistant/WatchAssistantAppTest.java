/*
 * Checks that WatchAssistantApp, started with a dark theme mode stored in its preferences, sets
 * its initialized flag and makes MODE_NIGHT_YES the AppCompat default night mode.
 */
package com.ixmelia.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchAssistantAppTest {

    @Test
    public void storedThemeModeIsAppliedAtStartThroughTheGuard() {
        WatchAssistantApp app = (WatchAssistantApp) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the stored mode is in place before onCreate reads it.
        app.getSharedPreferences("watch_assistant_prefs", Context.MODE_PRIVATE)
                .edit().putString("theme_mode", "dark").commit();

        // A second onCreate on the application Robolectric already created, this time with the
        // preference set.
        app.onCreate();

        assertTrue(app.initialized);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
