/*
 * Does one piece of work on a single view, chosen by kind. Kind 1 requests a new layout, and kinds
 * 0 and 2 to 11 animate the view back to scale 1.0 over 120 ms. Any other kind asks the input
 * method to show the soft keyboard for the view.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ViewRunnable implements Runnable {
    /**
     * Values 0 to 11 are handled explicitly; anything else, such as 12, falls to the keyboard
     * branch.
     */
    public final int kind;
    public final View view;

    public ViewRunnable(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        View view = this.view;
        switch (kind) {
            case 0: {
                String tag = BuildActivity.ICON_DEFAULT;
                // Animating both axes to 1.0 returns the view to its normal size from whatever
                // scale it currently has.
                view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(120L).start();
                return;
            }
            case 1:
                // requestLayout makes the view be measured and laid out again on the next layout
                // pass.
                view.requestLayout();
                return;
            case 2:
                view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(120L).start();
                return;
            case 3: {
                String tag = DeviceManageActivity.TAG;
                view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(120L).start();
                return;
            }
            case 4: {
                int state = GeneralSettingsActivity.INITIAL_STATE;
                view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(120L).start();
                return;
            }
            case 5: {
                int state = HelpFeedbackActivity.DEFAULT_VALUE;
                view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(120L).start();
                return;
            }
            case 6:
                view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(120L).start();
                return;
            case 7: {
                view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(120L).start();
                return;
            }
            case 8: {
                int state = PointsCenterActivity.DEFAULT_COLOR_STATE;
                view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(120L).start();
                return;
            }
            case 9:
                view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(120L).start();
                return;
            case 10:
                view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(120L).start();
                return;
            case 11: {
                int state = UidTutorialActivity.DEFAULT_STATE;
                view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(120L).start();
                return;
            }
            default:
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT; the view generally needs focus for
                // the keyboard to appear.
                view.getContext().getSystemService(InputMethodManager.class).showSoftInput(view, 1);
                return;
        }
    }
}
