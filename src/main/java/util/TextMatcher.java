package util;

import java.util.Collection;
import java.util.Locale;

/**
 * Matching of model codes and search words the way the store's filters compare them: trimmed and
 * lower-cased, with null read as empty.
 */
public final class TextMatcher {
    private TextMatcher() {
    }

    public static String normalize(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    }

    /** Whether code, normalized, equals one of the codes after normalizing each. */
    public static boolean containsCode(Collection<String> codes, String code) {
        String key = normalize(code);
        if (key.isEmpty() || codes == null) return false;
        for (String candidate : codes) {
            if (key.equals(normalize(candidate))) return true;
        }
        return false;
    }

    /** Whether text contains the already normalized query, ignoring case. */
    public static boolean containsQuery(String text, String normalizedQuery) {
        return !normalizedQuery.isEmpty() && normalize(text).contains(normalizedQuery);
    }
}
