package com.ixmelia.assistant;

import android.view.View;

/**
 * The mode picks the target type: 0 is PostDetailActivity, 1 is Material's ClearTextEndIconDelegate,
 * and any other mode is Material's DropdownMenuEndIconDelegate. Both are package-private in the
 * served Material library, which installs its own focus listeners, so modes 1 and 2 do nothing
 * here.
 */
public final class CommentFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Object target;

    public CommentFocusListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        int mode = this.mode;
        Object target = this.target;
        switch (mode) {
            case 0: {
                PostDetailActivity activity = (PostDetailActivity) target;
                boolean expanded;
                if (!hasFocus) {
                    // Keep the bar expanded while a draft comment is present
                    if (activity.commentInput.getText().length() <= 0) {
                        expanded = false;
                    } else {
                        expanded = true;
                    }
                } else {
                    int state = PostDetailActivity.INITIAL_STATE;
                    expanded = true;
                }
                // Focus always expands the bar. Losing focus collapses it only when the input is
                // empty.
                activity.updateBottomBar(expanded);
                if (hasFocus) {
                    View scrollView = activity.detailScrollView;
                    if (scrollView != null) {
                        // Comment layout work is posted with a 220 ms delay and runs only on focus
                        // gain when the scroll view exists.
                        scrollView.postDelayed(new PostCommentsLayoutTask(activity, 0), 220L);
                    }
                }
                return;
            }
            case 1: {
                // ClearTextEndIconDelegate: animateIcon(shouldBeVisible()).
                return;
            }
            default: {
                // DropdownMenuEndIconDelegate: stores the focus state and refreshes the icon; losing
                // focus also unchecks the end icon and clears the popup-dirty flag.
                return;
            }
        }
    }
}
