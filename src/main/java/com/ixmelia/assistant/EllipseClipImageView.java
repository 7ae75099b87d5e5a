/*
 * Image view whose drawing is clipped to an oval path rebuilt on every size change.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class EllipseClipImageView extends AppCompatImageView {

    public final Path clipPath = new Path();
    public final RectF ovalBounds = new RectF();

    public EllipseClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // Oval reaches past the left, right and top edges, so the clip mainly curves the bottom
        float extraWidth = w * 0.5f;
        float extraHeight = h * 0.2f;
        // Example: a 400×200 view gets the oval (-200, -40, 600, 200), so most of the cut falls on
        // the bottom corners.
        ovalBounds.set(-extraWidth, -extraHeight, w + extraWidth, h);
        clipPath.addOval(ovalBounds, Path.Direction.CW);
    }

    @Override
    public final void draw(Canvas canvas) {
        // Save and restore keep the clip from reaching anything drawn after this view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
