/*
 * Draws a layout's backdrop so it lines up with where this node sits in the window. On each draw
 * it makes the node's origin and unit x and y points relative to the layout's window location. It
 * then builds a matrix mapping those three points onto the unit square and concatenates it before
 * drawBackdrop. The location array and matrix are reused across draws.
 */
package com.ixmelia.assistant;

import android.graphics.Canvas;
import android.graphics.Matrix;

public final class LiquidBackdropRenderEffect implements q7.a_2 {
    public final LiquidBackdropHost host;
    public final float[] srcPoints;
    public final float[] unitPoints;
    public final int[] location = new int[2];
    public final Matrix matrix = new Matrix();

    public LiquidBackdropRenderEffect(LiquidBackdropHost host) {
        this.host = host;
        // Corners of the unit square: origin, (1, 0) and (0, 1)
        float[] points = new float[6];
        points[2] = 1.0f;
        points[5] = 1.0f;
        this.unitPoints = points;
        this.srcPoints = new float[6];
    }

    @Override
    public final boolean a() {
        return true;
    }

    @Override
    public final void b(a1.g_2 drawScope, i2.c_2 density, l1.k coordinates, l8.c_2 layerBlock) {
        LiquidBackdropLayout layout = (LiquidBackdropLayout) this.host.layout;
        LiquidBackdropLayout targetLayout = (LiquidBackdropLayout) this.host.layout;
        layout.getFrameVersion();
        // Nothing is drawn when coordinates are null or their Q() is false.
        if (coordinates != null && coordinates.Q()) {
            int[] location = this.location;
            targetLayout.getLocationInWindow(location);
            // Window positions of the local origin and of the unit x and y offsets, packed as (x << 32 | y)
            long origin = coordinates.s(0);
            long unitX = coordinates.s((Float.floatToRawIntBits(0.0f) & 4294967295L) | (((long) Float.floatToRawIntBits(1.0f)) << 32));
            long unitY = coordinates.s((Float.floatToRawIntBits(1.0f) & 4294967295L) | (((long) Float.floatToRawIntBits(0.0f)) << 32));
            float[] points = this.srcPoints;
            // Example: a layout at window (100, 200) and an unscaled node at (150, 260) give
            // points (50, 60), (51, 60) and (50, 61), so the matrix is a translation by (-50,
            // -60).
            points[0] = Float.intBitsToFloat((int) (origin >> 32)) - ((float) location[0]);
            points[1] = Float.intBitsToFloat((int) (origin & 4294967295L)) - ((float) location[1]);
            points[2] = Float.intBitsToFloat((int) (unitX >> 32)) - ((float) location[0]);
            points[3] = Float.intBitsToFloat((int) (unitX & 4294967295L)) - ((float) location[1]);
            points[4] = Float.intBitsToFloat((int) (unitY >> 32)) - ((float) location[0]);
            points[5] = Float.intBitsToFloat((int) (unitY & 4294967295L)) - ((float) location[1]);
            Matrix matrix = this.matrix;
            // setPolyToPoly returns false when the three points are collinear, as at zero scale,
            // and the backdrop is then skipped.
            if (matrix.setPolyToPoly(points, 0, this.unitPoints, 0, 3)) {
                Canvas canvas = y0.d_2.a(drawScope.E().z());
                int save = canvas.save();
                try {
                    canvas.concat(matrix);
                    targetLayout.drawBackdrop(canvas);
                } finally {
                    // Restoring in finally drops the concatenated matrix even if drawBackdrop
                    // throws, so later drawing on the canvas is not transformed.
                    canvas.restoreToCount(save);
                }
            }
        }
    }
}
