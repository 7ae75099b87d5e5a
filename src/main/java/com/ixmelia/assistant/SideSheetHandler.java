package com.ixmelia.assistant;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

public final class SideSheetHandler implements g3.q_2, h3.n_2 {
    public final int mode;
    public final Object target;
    public final int state;

    public SideSheetHandler(int state, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.state = state;
    }

    @Override
    public boolean a(View view) {
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
        int i = this.state;
        // Dragging (1) and settling (2) are rejected with an exception, so only resting states may
        // be requested.
        if (i == 1 || i == 2) {
            throw new IllegalArgumentException(a4.a_2.k(i == 1 ? "DRAGGING" : "SETTLING", " should not be set externally.", new StringBuilder("STATE_")));
        }
        Reference viewRef = sideSheetBehavior.p;
        if (viewRef != null && viewRef.get() != null) {
            View sheetView = (View) sideSheetBehavior.p.get();
            UploadProgressTask settleTask = new UploadProgressTask(i, 5, sideSheetBehavior);
            ViewParent parent = sheetView.getParent();
            // Defer the state change until the pending layout pass has run
            if (parent != null && parent.isLayoutRequested() && sheetView.isAttachedToWindow()) {
                sheetView.post(settleTask);
                return true;
            }
            settleTask.run();
            return true;
        }
        // Without a live sheet view, the state is applied directly through r.
        sideSheetBehavior.r(i);
        return true;
    }

    @Override
    public g3.y1_2 r(View view, g3.y1_2 insets) {
        int i = this.mode;
        // state holds the view's original top padding. The bars' top inset is added to it on each
        // pass, so repeated insets never accumulate.
        int topPadding = this.state;
        View view3 = (View) this.target;
        switch (i) {
            case 0:
                {
                    y2.b_2 bars = insets.a.f(519);
                    view3.setPadding(view3.getPaddingLeft(), topPadding + bars.b, view3.getPaddingRight(), view3.getPaddingBottom());
                    // Both modes behave the same, and the insets are returned as received.
                    return insets;
                }
            default:
                {
                    y2.b_2 bars = insets.a.f(519);
                    view3.setPadding(view3.getPaddingLeft(), topPadding + bars.b, view3.getPaddingRight(), view3.getPaddingBottom());
                    return insets;
                }
        }
    }
}
