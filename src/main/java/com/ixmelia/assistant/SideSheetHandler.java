/*
 * Serves two roles from one class. As an accessibility command, it moves a SideSheetBehavior to a
 * stored state. As an insets listener, it sets a view's top padding to a stored base plus the top
 * inset. target is cast to SideSheetBehavior or to View depending on which method runs, and state
 * holds either the sheet state or the base padding.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

public final class SideSheetHandler implements androidx.core.view.OnApplyWindowInsetsListener, androidx.core.view.accessibility.AccessibilityViewCommand {
    public final int mode;
    public final Object target;
    public final int state;

    /**
     * Arguments arrive in the order state, mode, target, which differs from the order of the
     * fields.
     */
    public SideSheetHandler(int state, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.state = state;
    }

    @Override
    public boolean perform(View view, androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments arguments) {
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
        int i = this.state;
        // States 1 and 2 are rejected with an IllegalArgumentException whose message is built from
        // the state's name.
        if (i == 1 || i == 2) {
            throw new IllegalArgumentException(util.UrlUtils.join(i == 1 ? "DRAGGING" : "SETTLING", " should not be set externally.", new StringBuilder("STATE_")));
        }
        // SideSheetBehavior.setState defers the change past a pending layout pass when the sheet
        // view is live, and otherwise applies it directly.
        sideSheetBehavior.setState(i);
        return true;
    }

    @Override
    public androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat insets) {
        int i = this.mode;
        int topPadding = this.state;
        View view3 = (View) this.target;
        switch (i) {
            case 0:
                {
                    androidx.core.graphics.Insets bars = insets.getInsets(519);
                    // Adding the inset to the fixed base, rather than to the current padding,
                    // keeps repeated dispatches from stacking: a base of 16 and an inset of 24
                    // give 40 every time. The insets are returned unconsumed.
                    view3.setPadding(view3.getPaddingLeft(), topPadding + bars.top, view3.getPaddingRight(), view3.getPaddingBottom());
                    return insets;
                }
            default:
                {
                    androidx.core.graphics.Insets bars = insets.getInsets(519);
                    view3.setPadding(view3.getPaddingLeft(), topPadding + bars.top, view3.getPaddingRight(), view3.getPaddingBottom());
                    return insets;
                }
        }
    }
}
