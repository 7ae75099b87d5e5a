package com.ixmelia.assistant;

/**
 * A span of the post title [start, end) with the markup tags written around it. Sorted by start
 * (IntKeyExtractor kind 0), ties by end, latest first (SortComparator variant 1).
 */
public final class MarkupRange {
    public final int start;
    public final int end;
    public final String openTag;
    public final String closeTag;

    public MarkupRange(int start, int end, String openTag, String closeTag) {
        this.start = start;
        this.end = end;
        this.openTag = openTag;
        this.closeTag = closeTag;
    }
}
