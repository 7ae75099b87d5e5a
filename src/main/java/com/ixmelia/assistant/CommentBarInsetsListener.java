/*
 * Pads the activity's top view and comment bar from the window insets each time they are applied.
 */
package com.ixmelia.assistant;

import android.view.View;

/** 评论输入栏边距监听器：顶部视图留出系统栏高度，底部视图留出导航栏或输入法高度 */
public final class CommentBarInsetsListener implements androidx.core.view.OnApplyWindowInsetsListener {
    public final PostDetailActivity activity;
    public final View topView;
    public final View bottomView;

    public CommentBarInsetsListener(PostDetailActivity activity, View topView, View bottomView) {
        this.activity = activity;
        this.topView = topView;
        this.bottomView = bottomView;
    }

    @Override
    public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View v, androidx.core.view.WindowInsetsCompat insets) {
        androidx.core.view.WindowInsetsCompat impl = insets;
        androidx.core.graphics.Insets systemBars = impl.getInsets(519);
        androidx.core.graphics.Insets ime = impl.getInsets(8);
        int top = systemBars.top;
        // The top view's left, right and bottom paddings are reset to 0, not kept.
        this.topView.setPadding(0, top, 0, 0);
        View bottomView = this.bottomView;
        int paddingLeft = bottomView.getPaddingLeft();
        int paddingTop = bottomView.getPaddingTop();
        int paddingRight = bottomView.getPaddingRight();
        // The bottom padding takes whichever is taller, the systemBars inset or the ime inset,
        // plus 10 dp. A 48 px bar with the keyboard closed gives 48 + dp(10); a 300 px keyboard
        // gives 300 + dp(10).
        int max = Math.max(systemBars.bottom, ime.bottom);
        bottomView.setPadding(paddingLeft, paddingTop, paddingRight, this.activity.dp(10) + max);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
