/*
 * A ScrollView for MainActivity whose height never exceeds the cap computed in onMeasure. A
 * smaller height offered by the parent wins, an UNSPECIFIED parent gets the cap itself, and the
 * result is always measured as AT_MOST. For example, on a 2000 px screen the 38% limit is 760, so
 * an offered 600 stays 600.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.ScrollView;

public final class MaxHeightScrollView extends ScrollView {
    public final MainActivity activity;
    public MaxHeightScrollView(MainActivity activity, MainActivity context) { super(context); this.activity = activity; }
    // Caps the height at 280dp or 38% of the screen height, whichever is smaller.
    @Override public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { boolean skipLoginOnce = MainActivity.skipLoginOnce; int maxHeightPx = Math.min(activity.dpToPx(280), Math.round(getResources().getDisplayMetrics().heightPixels * 0.38f)); super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getMode(heightMeasureSpec) != 0 ? Math.min(maxHeightPx, View.MeasureSpec.getSize(heightMeasureSpec)) : maxHeightPx, Integer.MIN_VALUE)); }
}
