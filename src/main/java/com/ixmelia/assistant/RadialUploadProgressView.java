/*
 * Draws upload progress as a ring with the percentage in the middle and a fixed label below it.
 * setProgress stores a clamped value and requests a redraw. onDraw then sizes a 270° track and a
 * progress arc from the view bounds and the stroke width. onMeasure keeps the view square.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

public class RadialUploadProgressView extends View {
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint percentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcBounds = new RectF();
    /**
     * Percent from 0 to 100; setProgress keeps it in that range.
     */
    public float progress = 0f;

    public RadialUploadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(dp(8));
        trackPaint.setColor(0x1F007AFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(dp(8));
        progressPaint.setColor(getContext().getColor(R.color.store_primary_blue));
        percentPaint.setColor(getContext().getColor(R.color.store_text_primary));
        percentPaint.setTextAlign(Paint.Align.CENTER);
        percentPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        percentPaint.setFakeBoldText(true);
        labelPaint.setColor(getContext().getColor(R.color.store_text_secondary));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setProgress(float progress) {
        // Values are clamped before the redraw; for example, 130 becomes 100 and −5 becomes 0.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 120dp, lets the parent spec resolve each side, then uses the smaller side so
        // the view is always square.
        int size = dp(120);
        int width = resolveSize(size, widthMeasureSpec);
        int height = resolveSize(size, heightMeasureSpec);
        int diameter = Math.min(width, height);
        setMeasuredDimension(diameter, diameter);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = progressPaint.getStrokeWidth();
        // The inset covers a 6dp margin plus half the stroke, so the round caps stay inside the
        // view. At density 2 that is 12 + 8 = 20 pixels.
        float inset = dp(6) + stroke / 2f;
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Both arcs start at −90°, the top, and sweep clockwise. The track always covers 270° and
        // the progress arc 270 × progress / 100, so 50% draws 135°.
        canvas.drawArc(arcBounds, -90f, 270f, false, trackPaint);
        canvas.drawArc(arcBounds, -90f, 270f * (progress / 100f), false, progressPaint);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        Paint.FontMetrics metrics = percentPaint.getFontMetrics();
        // Subtracting half of ascent + descent centers the glyphs on centerY. The percent text is
        // then raised 6dp, and the label lowered 16dp.
        float percentBaseline = centerY - (metrics.ascent + metrics.descent) / 2f - dp(6);
        // Math.round picks the integer shown; for example, 49.6 shows as 50%.
        canvas.drawText(String.format(Locale.getDefault(), "%d%%", Math.round(progress)), centerX, percentBaseline, percentPaint);
        Paint.FontMetrics labelMetrics = labelPaint.getFontMetrics();
        float labelBaseline = centerY - (labelMetrics.ascent + labelMetrics.descent) / 2f + dp(16);
        canvas.drawText("传输中", centerX, labelBaseline, labelPaint);
    }

    public final int dp(int value) {
        // Truncates instead of rounding; for example, 6dp at density 2.625 is 15.75 and becomes
        // 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
