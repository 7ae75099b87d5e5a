/*
 * Closes an OrderListActivity from a click. Action 0 finishes at once. Any other action first
 * starts a short shrink animation on the clicked view. In that branch finish() is called right
 * after start(), without waiting for the animation or its end action.
 */
package com.ixmelia.assistant;

import android.view.View;

public final class FinishClickListener implements View.OnClickListener {
    public final OrderListActivity activity;
    public final int action;

    public FinishClickListener(OrderListActivity orderListActivity, int i) {
        this.action = i;
        this.activity = orderListActivity;
    }

    @Override
    public final void onClick(View view) {
        switch(this.action) {
            case 0:
                OrderListActivity orderListActivity = this.activity;
                orderListActivity.finish();
                return;
            default:
                // Short press feedback before closing
                if (view != null) {
                    // Scales the view to 97% over 70 ms, then runs a ViewRunnable with code 7 as
                    // the end action. A null view skips straight to finish().
                    view.animate().scaleX(0.97F).scaleY(0.97F).setDuration(70L).withEndAction(new ViewRunnable(view, 7))
                            .start();
                }
                OrderListActivity orderListActivity2 = this.activity;
                orderListActivity2.finish();
                return;
        }
    }
}
