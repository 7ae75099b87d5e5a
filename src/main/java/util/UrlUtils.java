package util;

import android.util.Log;

import com.ixmelia.assistant.ResultCallback;

/**
 * Small string joins shared by many classes: a base URL and a path, a prefix and a value, and
 * the two that also hand the joined text on (to a callback or to the log).
 */
public final class UrlUtils {
    private UrlUtils() {}

    /** Returns base followed by path, e.g. ("https://h", "/img/a.png") gives "https://h/img/a.png". */
    public static String join(String base, String path) {
        return base + path;
    }

    /** Returns the three parts in order, e.g. ("<", "tag", ">") gives "<tag>". */
    public static String join(String first, String middle, String last) {
        return first + middle + last;
    }

    /** Appends base and path to builder and returns the whole text of builder. */
    public static String join(String base, String path, StringBuilder builder) {
        builder.append(base);
        builder.append(path);
        return builder.toString();
    }

    /** Returns prefix followed by value, e.g. (133, "GATT status ") gives "GATT status 133". */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    /** Gives callback the message of builder followed by the error's message. */
    public static void reportError(Exception error, StringBuilder builder, ResultCallback callback) {
        builder.append(error.getMessage());
        callback.onMessage(builder.toString());
    }

    /** Appends value to builder and logs the whole text under tag. */
    public static void appendAndLog(StringBuilder builder, boolean value, String tag) {
        builder.append(value);
        Log.i(tag, builder.toString());
    }
}
