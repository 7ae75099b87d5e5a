/*
 * Switches the visible tab or page of several screens on click, casting target to the screen type
 * the mode selects: 0 MainActivity, 1 MessageFragment, 2 PostDetailActivity, anything else
 * WatchFaceDetailActivity. The stored index is written into that screen's selection state, and the
 * screen's own methods then act on it.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Shared click handler; {@code mode} selects the target type and {@code index} the tab or page.
 */
public final class MultiActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final int index;

    /**
     * Arguments come as index, mode, target; target must have the type its mode casts to, or
     * onClick throws ClassCastException.
     */
    public MultiActionClickListener(int index, int mode, Object targetObject) {
        this.mode = mode;
        this.target = targetObject;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.target;
                int targetIndex = this.index;
                mainActivity.selectedTab = targetIndex;
                mainActivity.updateNavSelection(true);
                // Cancelling first stops a running press animation, so rapid taps restart from
                // 0.96 instead of stacking.
                view.animate().cancel();
                view.setScaleX(0.96f);
                view.setScaleY(0.96f);
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(190L).setInterpolator(new DecelerateInterpolator(1.9f)).start();
                mainActivity.selectPage(targetIndex);
                break;
            }
            case 1: {
                MessageFragment messageFragment = (MessageFragment) this.target;
                int targetIndex = this.index;
                messageFragment.openNotifications(targetIndex);
                break;
            }
            case 2: {
                PostDetailActivity postDetailActivity = (PostDetailActivity) this.target;
                int targetIndex = this.index;
                int oldPage = postDetailActivity.currentPage;

                postDetailActivity.currentPage = targetIndex;
                // Direction is 1 for a forward or same page and -1 for a backward one; for old
                // page 2 and target 0 it is -1. The last argument is false only when the current
                // page is tapped again.
                int direction = targetIndex >= oldPage ? 1 : -1;
                postDetailActivity.animateSwipe(direction, oldPage, oldPage != targetIndex);
                break;
            }
            default: {
                WatchFaceDetailActivity watchFaceDetailActivity = (WatchFaceDetailActivity) this.target;
                int targetIndex = this.index;
                watchFaceDetailActivity.selectedTabIndex = targetIndex;
                watchFaceDetailActivity.renderFrameTabs();
                // frameTabs is read with the same index, so index must lie within frameTabs.
                watchFaceDetailActivity.applyFramePreview((WatchFaceItem) watchFaceDetailActivity.frameTabs.get(targetIndex));
                break;
            }
        }
    }
}
