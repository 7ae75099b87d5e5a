/*
 * Draws a prize wheel inside the largest square centered in the view. It paints a shadowed light
 * rim, then one colored wedge per LuckyWheelItem, going clockwise from twelve o'clock. Each wedge
 * gets an outline and a label rotated onto the wedge's middle line, and a translucent hub is drawn
 * last. The items list is read on every onDraw, so changes appear after the view is invalidated.
 */
package com.ixmelia.assistant;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class LuckyWheelView extends View {
   /**
    * Colors cycle by index modulo 6, so with 8 items, items 6 and 7 reuse the first two colors.
    */
   public static final int[] segmentColors = new int[]{Color.rgb(14, 165, 165), Color.rgb(37, 99, 235), Color.rgb(245, 158, 11), Color.rgb(244, 63, 94), Color.rgb(22, 163, 74), Color.rgb(124, 58, 237)};
   public final ArrayList items;
   /**
    * Flag 1 is Paint.ANTI_ALIAS_FLAG.
    */
   public final Paint paint = new Paint(1);
   public final RectF bounds = new RectF();

   public LuckyWheelView(Activity activity, ArrayList items) {
      super(activity);
      this.items = items;
      // Layer type 1 is software rendering. The rim's setShadowLayer on a shape is only drawn in
      // software on older Android versions.
      this.setLayerType(1, (Paint)null);
   }

   @Override
   public final void onDraw(Canvas canvas) {
      float size = (float)Math.min(this.getWidth(), this.getHeight());
      float left = ((float)this.getWidth() - size) / 2.0F;
      float top = ((float)this.getHeight() - size) / 2.0F;
      float centerX = (float)this.getWidth() / 2.0F;
      float centerY = (float)this.getHeight() / 2.0F;
      int rimColor = Color.rgb(226, 232, 240);
      this.paint.setColor(rimColor);
      this.paint.setShadowLayer(10.0F, 0.0F, 5.0F, 672077610);
      canvas.drawCircle(centerX, centerY, size / 2.0F - 1.0F, this.paint);
      this.paint.clearShadowLayer();
      // Wedges are inset 7px inside the rim circle, so the rim shows as a ring around them.
      this.bounds.set(left + 7.0F, top + 7.0F, left + size - 7.0F, top + size - 7.0F);
      List list = this.items;
      // With 6 items, each wedge spans 60 degrees.
      float sweep = 360.0F / list.size();

      for(int i = 0; i < list.size(); ++i) {
         this.paint.setStyle(Paint.Style.FILL);
         int segmentColor = segmentColors[i % segmentColors.length];
         this.paint.setColor(segmentColor);
         // The -90 offset starts wedge 0 at twelve o'clock; with 60-degree wedges, wedge 1 starts
         // at -30.
         float start = (float)i * sweep + -90.0F;
         canvas.drawArc(this.bounds, start, sweep, true, this.paint);
         this.paint.setStyle(Paint.Style.STROKE);
         this.paint.setStrokeWidth(2.0F);
         this.paint.setColor(872415231);
         // The same arc is redrawn as a 2px stroke to form the separator lines between wedges.
         canvas.drawArc(this.bounds, start, sweep, true, this.paint);
         this.paint.setStyle(Paint.Style.FILL);
         canvas.save();
         // Labels are drawn along the middle of each segment
         canvas.rotate(sweep / 2.0F + start, centerX, centerY);
         this.paint.setColor(-1);
         float density = this.getContext().getResources().getDisplayMetrics().density;
         this.paint.setTextSize((float)((int)(13 * density + 0.5F)));
         this.paint.setTypeface(Typeface.DEFAULT_BOLD);
         this.paint.setTextAlign(Paint.Align.CENTER);
         String label = ((PointsInfo.LuckyWheelItem)list.get(i)).getLabel();
         // Labels longer than 8 characters are cut to 8 and followed by "...".
         if (label.length() > 8) {
            label = label.substring(0, 8) + "...";
         }

         // The label is centered 29% of size out from the center (174px when size is 600), and the
         // +5 roughly centers the baseline vertically.
         canvas.drawText(label, 0.29F * size + centerX, centerY + 5.0F, this.paint);
         // Undoes the rotation, so the next wedge starts from unrotated coordinates.
         canvas.restore();
      }

      this.paint.setColor(452984831);
      // The hub radius is 17% of the square's side.
      canvas.drawCircle(centerX, centerY, size * 0.17F, this.paint);
   }
}
