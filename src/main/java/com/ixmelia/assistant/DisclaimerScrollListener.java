/*
 * Ties the skip button, frosted backdrop and a parallax view to scrolling. Each scroll adds its
 * delta to activity.spacingDp, which holds a pixel offset kept between 0 and 88 dp. The offset is
 * reset to 0 within 12 dp of the top. Dividing it by 88 dp gives the progress.
 */
package com.ixmelia.assistant;

import android.view.View;

public final class DisclaimerScrollListener implements View.OnScrollChangeListener {
    public final DisclaimerActivity activity;
    public final View btnSkip;
    public final FrostedToolbarBackdrop frostedBg;
    public final View scrollView;

    public DisclaimerScrollListener(DisclaimerActivity activity, View btnSkip, FrostedToolbarBackdrop frostedBg,
            View scrollView) {
        this.activity = activity;
        this.btnSkip = btnSkip;
        this.frostedBg = frostedBg;
        this.scrollView = scrollView;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        DisclaimerActivity activity = this.activity;
        float maxOffset = activity.dpToPx(88.0F);
        float offset = activity.spacingDp;
        float scroll = scrollY;
        activity.spacingDp = Math.max(0.0F, Math.min(maxOffset, offset + scroll - oldScrollY));
        if (scroll <= activity.dpToPx(12.0F)) {
            activity.spacingDp = 0.0F;
        }

        float progress = activity.spacingDp / activity.dpToPx(88.0F);
        int visibility = progress >= 1.0F ? View.INVISIBLE : View.VISIBLE;
        View skip = this.btnSkip;
        skip.setVisibility(visibility);
        float remaining = 1.0F - progress;
        // At progress 0.5 the button has alpha 0.25 and is raised 38 dp; at 1.0 it is hidden.
        skip.setAlpha(remaining * remaining);
        skip.setTranslationY(-activity.dpToPx(76.0F) * progress);
        this.frostedBg.invalidate();
        // Moves the view up by a quarter of the scroll, capped at 180 dp; 400 px of scroll moves
        // it 100 px.
        float translation = -Math.min(activity.dpToPx(180.0F), scroll * 0.25F);
        this.scrollView.setTranslationY(translation);
    }
}
