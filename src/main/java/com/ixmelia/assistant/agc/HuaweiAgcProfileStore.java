/*
 * Keeps local copies of .p7b profile files under files/agc_profiles and an index of them as a JSON
 * list under key "items" in the "huawei_agc_profiles" preferences. saveEntry copies a source file
 * to a fresh name, drops any older entry for the same package and device along with its file,
 * appends the new entry and rewrites the whole list. loadEntries parses that list, and getStats
 * scans the directory rather than the index. A second constructor puts cookie, team id and CSRF
 * strings in the same three fields, and HuaweiAgcSession builds the class that way. The file and
 * preference methods cast those fields to Context, Gson and SharedPreferences, so they work only
 * on instances built from an activity.
 */
package com.ixmelia.assistant.agc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class HuaweiAgcProfileStore {

    // Application context for the profile store, cookie for session credentials.
    public final Object context;

    // Gson instance for the profile store, CSRF token for session credentials.
    public final Object gson;

    // Profile preferences for the profile store, team id for session credentials.
    public final Object prefs;

    /**
     * Stores the application context rather than the activity, so the store does not keep the
     * activity alive; mode 0 opens the preferences privately.
     */
    public HuaweiAgcProfileStore(androidx.appcompat.app.AppCompatActivity activity) {
        this.gson = new Gson();
        this.context = activity.getApplicationContext();
        this.prefs = ((Context) this.context).getSharedPreferences("huawei_agc_profiles", 0);
    }

    /**
     * Counts only files that are in the directory now, so files without an index entry are
     * included and index entries whose file is gone are not.
     */
    public synchronized CacheStats getStats() {
        int count = 0;
        long totalBytes = 0;
        // listFiles returns null when the directory is missing or cannot be read, and the method
        // then returns 0 files and 0 bytes.
        File[] files = new File(((Context) this.context).getFilesDir(), "agc_profiles").listFiles(new ProfileFileFilter());
        if (files != null) {
            int length = files.length;
            int index = 0;
            while (index < length) {
                File file = files[index];
                // A directory whose name ends in .p7b passes the filter but is skipped here.
                if (file.isFile()) {
                    count++;
                    totalBytes += file.length();
                }
                index++;
            }
        }
        return new CacheStats(count, totalBytes);
    }

    /**
     * Each call parses the stored JSON again, so callers get new Entry objects and a list they can
     * change without touching storage until it is saved.
     */
    public List loadEntries() {
        List entries = ((List) ((Gson) this.gson).fromJson(((SharedPreferences) this.prefs).getString("items", "[]"), new EntryListType().getType()));
        // Gson gives null for a stored JSON null, which becomes an empty list here.
        if (entries == null) {
            entries = new ArrayList();
        }
        return entries;
    }

    /**
     * originalPackageName and udid must be non-null because equals and equalsIgnoreCase are called
     * on them; the method is synchronized so two saves cannot read and rewrite the list at the
     * same time.
     */
    public synchronized Entry saveEntry(File sourceFile, String originalPackageName, String agcPackageName, String udid, long expiresAt) throws IOException {
        Entry entry;
        File cacheDir = new File(((Context) this.context).getFilesDir(), "agc_profiles");
        if ((cacheDir.exists()) || (cacheDir.mkdirs())) {
            // A random UUID name means a new save writes a new file instead of overwriting one
            // that an existing entry points to.
            File targetFile = new File(cacheDir, UUID.randomUUID().toString() + ".p7b");
            try (FileInputStream input = new FileInputStream(sourceFile); FileOutputStream output = new FileOutputStream(targetFile)) {
                byte[] buffer = new byte[8192];
                while (true) {
                    int read = input.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // Removes the partial copy before rethrowing, so a failed copy leaves no file
                // without an index entry.
                targetFile.delete();
                throw e;
            }
            // A zero-length copy is deleted and rejected with an IllegalStateException before the
            // index is changed.
            if (targetFile.length() == 0) {
                targetFile.delete();
                throw new IllegalStateException("\u8bc1\u4e66\u6587\u4ef6\u4e3a\u7a7a");
            }
            List entries = this.loadEntries();
            Iterator iterator = entries.iterator();
            // Replace any earlier profile for the same package and device
            while (iterator.hasNext()) {
                Entry existing = ((Entry) iterator.next());
                // The package name must match exactly, but the device id ignores case: an entry
                // with udid "AB12" is replaced by a save for "ab12".
                if ((originalPackageName.equals(Entry.getOriginalPackageName(existing))) && (udid.equalsIgnoreCase(Entry.getUdid(existing)))) {
                    File oldFile = existing.getFile();
                    if ((oldFile != null) && (oldFile.exists())) {
                        oldFile.delete();
                    }
                    iterator.remove();
                }
            }
            // This constructor sets no fields; the setters below fill every field.
            entry = new Entry(0);
            Entry.setOriginalPackageName(entry, originalPackageName);
            Entry.setAgcPackageName(entry, agcPackageName);
            Entry.setUdid(entry, udid);
            Entry.setPath(entry, targetFile.getAbsolutePath());
            Entry.setExpiresAt(entry, expiresAt);
            Entry.setSavedAt(entry, System.currentTimeMillis());
            entries.add(entry);
            ((SharedPreferences) this.prefs).edit().putString("items", ((Gson) this.gson).toJson(entries)).apply();
        } else {
            throw new IllegalStateException("\u65e0\u6cd5\u521b\u5efa\u8bc1\u4e66\u7f13\u5b58\u76ee\u5f55");
        }
        return entry;
    }

    // Session credentials: cookie, team id and CSRF token (never null).
    public HuaweiAgcProfileStore(String cookie, String teamId, String csrf) {
        this.context = cookie;
        this.prefs = teamId;
        this.gson = csrf == null ? "" : csrf;
    }

    /**
     * Gson stores these private fields under their own names, so renaming a field makes entries
     * that are already saved lose that value.
     */
    public static final class Entry {

        private String agcPackageName;

        private long expiresAt;

        private String originalPackageName;

        private String path;

        private long savedAt;

        private String udid;

        public Entry() {
        }

        public static long getExpiresAt(Entry entry) {
            return entry.expiresAt;
        }

        public static String getOriginalPackageName(Entry entry) {
            return entry.originalPackageName;
        }

        public static long getSavedAt(Entry entry) {
            return entry.savedAt;
        }

        public static String getUdid(Entry entry) {
            return entry.udid;
        }

        public static void setAgcPackageName(Entry entry, String agcPackageName) {
            entry.agcPackageName = agcPackageName;
        }

        public static void setExpiresAt(Entry entry, long expiresAt) {
            entry.expiresAt = expiresAt;
        }

        public static void setOriginalPackageName(Entry entry, String originalPackageName) {
            entry.originalPackageName = originalPackageName;
        }

        public static void setPath(Entry entry, String path) {
            entry.path = path;
        }

        public static void setSavedAt(Entry entry, long savedAt) {
            entry.savedAt = savedAt;
        }

        public static void setUdid(Entry entry, String udid) {
            entry.udid = udid;
        }

        /**
         * Returns null when no path is stored, and callers such as saveEntry check for null before
         * deleting.
         */
        public final File getFile() {
            if (TextUtils.isEmpty(this.path)) {
                return null;
            }
            return new File(this.path);
        }

        public Entry(int i) {
        }
    }
}
