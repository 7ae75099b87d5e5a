/*
 * Draws a small downward-pointing marker centred on the view's width: a white triangle with a soft
 * shadow, then a smaller red triangle inside it.
 */
package com.ixmelia.assistant;

public final class TriangleMarkerView extends android.view.View {
    public final android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

    public TriangleMarkerView(android.app.Activity activityRef) {
        super(activityRef);
    }

    @Override
    public final void onDraw(android.graphics.Canvas canvas) {
        float cx = getWidth() / 2f;

        /* Shadow drop */
        float shadowSize = 11f;
        android.graphics.Path shadowPath = new android.graphics.Path();
        shadowPath.moveTo(cx - shadowSize, 4f);
        shadowPath.lineTo(cx + shadowSize, 4f);
        // For a 30 by 20 view, cx is 15, so the white shape runs from x 4 to 26 at y 4 down to a
        // tip at (15, 19).
        shadowPath.lineTo(cx, getHeight() - 1);
        shadowPath.close();

        paint.setColor(0xFFFFFFFF); // triangle is white
        paint.setShadowLayer(5f, 0, 2, 0x33000000);
        // Shadow layers on paths are only drawn by software rendering, so the view switches to a
        // software layer, and this is set again on every draw.
        setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, paint);
        canvas.drawPath(shadowPath, paint);
        // Cleared before the red fill, so only the white shape casts a shadow.
        paint.clearShadowLayer();

        /* Red fill on the drop */
        android.graphics.Path redPath = new android.graphics.Path();
        float redSize = 8f;
        float redH = 8f;
        redPath.moveTo(cx - redSize, 5f);
        redPath.lineTo(cx + redSize, 5f);
        // redH - 8 is 0, so the red tip sits 5 px above the bottom. In the 30 by 20 case it spans
        // x 7 to 23 at y 5 down to (15, 15), inside the white shape.
        redPath.lineTo(cx, getHeight() - (redH - 8) - 5);
        redPath.close();
        paint.setColor(android.graphics.Color.rgb(239, 68, 68));
        canvas.drawPath(redPath, paint);
    }
}
