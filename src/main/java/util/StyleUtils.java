package util;

/**
 * String building helpers. The decompiled callers also name it text.StyleUtils (builderOf).
 */
public final class StyleUtils {
    private StyleUtils() {
    }

    /** A builder already holding text and then separator, for example "工具 · ". */
    public static StringBuilder prefix(String text, String separator) {
        StringBuilder builder = new StringBuilder();
        builder.append(text);
        builder.append(separator);
        return builder;
    }

    /** A builder holding prefix, index and suffix, for example ("raw[", "] id=", 2) gives "raw[2] id=". */
    public static StringBuilder indexed(String prefix, String suffix, int index) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(index);
        builder.append(suffix);
        return builder;
    }
}
