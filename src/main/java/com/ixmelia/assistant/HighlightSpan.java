package com.ixmelia.assistant;

import android.text.style.BackgroundColorSpan;

/**
 * Background highlight span using the shared highlight color
 */
public final class HighlightSpan extends BackgroundColorSpan {
    /**
     * Every instance uses SpanStyler.lightBlueColor, read when the span is constructed.
     */
    public HighlightSpan() {
        super(SpanStyler.lightBlueColor);
    }

}
