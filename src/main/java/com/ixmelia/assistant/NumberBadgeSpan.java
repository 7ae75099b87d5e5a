/*
 * Replacement span that draws its text with a band in SpanStyler.greenColor behind the lower part
 * of the line, keeping the plain text width. draw saves the paint's color, style and typeface,
 * paints the band, restores them and then draws the text. The text itself and any later use of the
 * paint therefore see the original settings.
 */
package com.ixmelia.assistant;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

public final class NumberBadgeSpan extends ReplacementSpan {
    @Override
    public final void draw(Canvas canvas, CharSequence charSequence, int startIndex, int endIndex, float x, int top, int baseline, int bottom, Paint paint) {
        // An empty or reversed range draws nothing, not even the band.
        if (endIndex <= startIndex) {
            return;
        }
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        Typeface typeface = paint.getTypeface();
        float measureText = paint.measureText(charSequence, startIndex, endIndex);
        float height = (float)bottom - (float)top;
        paint.setColor(SpanStyler.greenColor);
        paint.setStyle(Paint.Style.FILL);
        // Fill a band over the lower part of the line behind the text
        canvas.drawRect(x, (float)top + (0.58F * height), measureText + x, (float)bottom - (height * 0.08F), paint);
        paint.setColor(color);
        paint.setStyle(style);
        paint.setTypeface(typeface);
        canvas.drawText(charSequence, startIndex, endIndex, x, (float)baseline, paint);
        paint.setTypeface(typeface);
    }

    @Override
    public final int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontmetricsint) {
        // Width is the plain text width, rounded. The font metrics are left untouched, so line
        // height does not change.
        return Math.round(paint.measureText(charSequence, start, end));
    }
}
