package com.ixmelia.assistant.bridge;

import android.content.Context;

/**
 * The model a user picked for a watch (pairing: long-press a candidate), kept in the
 * "watch_model_overrides" preferences under keys built from the watch's address. The decompiled
 * callers named these android.support.v4.media.session.a_2.J (key) and a_2.v (stored name), a
 * static bin the optimiser put in a library package.
 */
public final class WatchModelOverrides {

    public static final String PREFS = "watch_model_overrides";

    private WatchModelOverrides() {
    }

    /**
     * The preference key of one field ("code" or "name") for the address, e.g.
     * "AA:BB:CC:DD:EE:FF_code". A null address gives "null_code".
     */
    public static String key(String address, String field) {
        return address + "_" + field;
    }

    /**
     * The stored model name for the address, shown as the watch's name; null when none was saved.
     */
    public static String getWatchName(Context context, String address) {
        return context.getSharedPreferences(PREFS, 0).getString(key(address, "name"), null);
    }
}
