package com.ixmelia.assistant.agc;

import android.text.TextUtils;

import java.io.File;

/**
 * Persisted record of one cached profile. Gson reads and writes these fields by name, so renaming
 * a field loses its value in JSON already stored.
 */
public final class HuaweiAgcProfileStore$Entry {

    private String agcPackageName;

    private long expiresAt;

    private String originalPackageName;

    private String path;

    private long savedAt;

    private String udid;

    public HuaweiAgcProfileStore$Entry() {
    }

    /**
     * These static accessors take the entry explicitly. Passing a null entry throws
     * NullPointerException.
     */
    public static long getExpiresAt(HuaweiAgcProfileStore$Entry entry) {
        return entry.expiresAt;
    }

    public static String getOriginalPackageName(HuaweiAgcProfileStore$Entry entry) {
        return entry.originalPackageName;
    }

    public static long getSavedAt(HuaweiAgcProfileStore$Entry entry) {
        return entry.savedAt;
    }

    public static String getUdid(HuaweiAgcProfileStore$Entry entry) {
        return entry.udid;
    }

    public static void setAgcPackageName(HuaweiAgcProfileStore$Entry entry, String agcPackageName) {
        entry.agcPackageName = agcPackageName;
    }

    public static void setExpiresAt(HuaweiAgcProfileStore$Entry entry, long expiresAt) {
        entry.expiresAt = expiresAt;
    }

    public static void setOriginalPackageName(HuaweiAgcProfileStore$Entry entry, String originalPackageName) {
        entry.originalPackageName = originalPackageName;
    }

    public static void setPath(HuaweiAgcProfileStore$Entry entry, String path) {
        entry.path = path;
    }

    public static void setSavedAt(HuaweiAgcProfileStore$Entry entry, long savedAt) {
        entry.savedAt = savedAt;
    }

    public static void setUdid(HuaweiAgcProfileStore$Entry entry, String udid) {
        entry.udid = udid;
    }

    /**
     * Returns null when no path was stored. A returned file may already be deleted, so callers
     * check exists().
     */
    public final File getFile() {
        if (TextUtils.isEmpty(this.path)) {
            return null;
        }
        return new File(this.path);
    }

    /**
     * This is the constructor the store uses, and the int argument is ignored.
     */
    public HuaweiAgcProfileStore$Entry(int i) {
    }
}
