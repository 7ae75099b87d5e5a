/*
 * Turns inline markup tags into spans and edits those spans inside Editable text. highlight
 * removes the [hl] and [accent] tags from the display text. Through applySpans it then puts a
 * NumberBadgeSpan over each [hl] section and a HighlightSpan over each [accent] section, at
 * positions mapped into the stripped text. The remove methods cut a span out of a range and use
 * restoreSpan to put back the parts outside it.
 */
package com.ixmelia.assistant;

import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

import java.util.regex.Pattern;

public abstract class SpanStyler {
    public static final int greenColor = Color.parseColor("#B8FF69");
    public static final int lightBlueColor = Color.parseColor("#79AEFE");
    public static final int blueColor = Color.parseColor("#2D6BFF");
    /**
     * Matches # after the start of the text, whitespace or an opening parenthesis (full-width or
     * ASCII), capturing the text up to the next whitespace or #.
     */
    public static final Pattern mentionPattern = Pattern.compile("(^|\\s|[（(])#([^\\s#]+)");

    public static SpannableStringBuilder highlight(String str) {
        String text = str == null ? "" : str.toString();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(stripTags(text));
        applySpans(text, spannableStringBuilder, "[hl]", "[/hl]", 5);
        applySpans(text, spannableStringBuilder, "[accent]", "[/accent]", 6);
        return spannableStringBuilder;
    }

    public static String stripTags(String str) {
        String text = str == null ? "" : str;
        return text.replace("[hl]", "").replace("[/hl]", "").replace("[accent]", "").replace("[/accent]", "");
    }

    // Positions are mapped from the tagged source to the tag-free text held by the builder.
    public static void applySpans(String source, SpannableStringBuilder spannableStringBuilder, String openTag, String closeTag, int variant) {
        int searchFrom = 0;
        int strippedOffset = 0;
        while (searchFrom < source.length()) {
            int openIndex = source.indexOf(openTag, searchFrom);
            if (openIndex == -1) {
                return;
            }
            // Both tag kinds are stripped from the gap before the open tag, so the other kind's
            // tags add no offset; for "a[hl]bc[/hl]d" the span starts at 1.
            int spanStart = stripTags(source.substring(searchFrom, openIndex)).length() + strippedOffset;
            int contentStart = openIndex + openTag.length();
            searchFrom = source.indexOf(closeTag, contentStart);
            // An unclosed open tag ends processing, and sections after it get no span.
            if (searchFrom == -1) {
                return;
            }
            // In the example the content "bc" gives length 2, so the span is 1 to 3 in "abcd";
            // empty sections get no span.
            int spanLength = stripTags(source.substring(contentStart, searchFrom)).length();
            if (spanLength > 0) {
                CharacterStyle characterStyle;
                switch (variant) {
                    case 5:
                        characterStyle = new NumberBadgeSpan();
                        break;
                    default:
                        characterStyle = new HighlightSpan();
                        break;
                }
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not
                // covered.
                spannableStringBuilder.setSpan(characterStyle, spanStart, spanStart + spanLength, 33);
            }
            strippedOffset = spanStart + spanLength;
            searchFrom += closeTag.length();
        }
    }

    public static boolean removeSpanRange(int start, int end, Editable editable, Class spanClass) {
        Object[] spans = editable.getSpans(start, end, spanClass);
        boolean removed = false;
        for (Object span : spans) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            // Only spans covering the whole range are split: a span 0 to 10 with range 3 to 5
            // becomes 0 to 3 and 5 to 10.
            if (spanStart >= 0 && spanEnd > spanStart && spanStart <= start && spanEnd >= end) {
                editable.removeSpan(span);
                restoreSpan(spanStart, start, editable, spanClass);
                restoreSpan(end, spanEnd, editable, spanClass);
                removed = true;
            }
        }
        return removed;
    }

    /** Whether a span of spanClass covers the whole range start..end. */
    public static boolean hasSpan(int start, int end, Editable editable, Class spanClass) {
        for (Object span : editable.getSpans(start, end, spanClass)) {
            if (editable.getSpanStart(span) <= start && editable.getSpanEnd(span) >= end) {
                return true;
            }
        }
        return false;
    }

    public static void removeSpansWithin(int start, int end, Editable editable, Class spanClass) {
        for (Object span : editable.getSpans(start, end, spanClass)) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            if (spanStart >= 0 && spanEnd > spanStart) {
                editable.removeSpan(span);
                // Any overlapping span is trimmed: span 2 to 8 with range 4 to 10 keeps 2 to 4,
                // and the piece 10 to 8 is empty and skipped.
                restoreSpan(spanStart, Math.min(start, spanEnd), editable, spanClass);
                restoreSpan(Math.max(end, spanStart), spanEnd, editable, spanClass);
            }
        }
    }

    public static void restoreSpan(int start, int end, Editable editable, Class spanClass) {
        // Empty pieces are skipped, and only the two known span classes are recreated; spans of
        // any other class stay removed.
        if (end > start) {
            if (spanClass == NumberBadgeSpan.class) {
                editable.setSpan(new NumberBadgeSpan(), start, end, 33);
                return;
            }
            if (spanClass == HighlightSpan.class) {
                editable.setSpan(new HighlightSpan(), start, end, 33);
            }
        }
    }
}
