package com.ixmelia.assistant;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Mode 0 scrolls the detail view to the bottom. Any other mode sizes the comments list to its full
 * content height.
 */
public final class PostCommentsLayoutTask implements Runnable {
    public final int mode;
    public final PostDetailActivity activity;

    public PostCommentsLayoutTask(PostDetailActivity postDetailActivity, int i) {
        this.mode = i;
        this.activity = postDetailActivity;
    }

    @Override
    public final void run() {
        int targetHeight = 0;
        switch (this.mode) {
            case 0:
                PostDetailActivity postDetailActivity = this.activity;
                ScrollView scrollView = postDetailActivity.detailScrollView;
                // ScrollView clamps the target to its maximum scroll, so passing its content's
                // bottom always lands at the end.
                View content = scrollView.getChildAt(0);
                scrollView.smoothScrollTo(0, content != null ? content.getBottom() + scrollView.getPaddingBottom() : scrollView.getBottom());
                return;
            default:
                PostDetailActivity detailActivity = this.activity;
                androidx.recyclerview.widget.RecyclerView.Adapter adapter = detailActivity.commentsRecycler.getAdapter();
                if (adapter != null) {
                    int itemCount = adapter.getItemCount();
                    if (itemCount == 0) {
                        // An empty list still gets 1 dp, the same floor used for the measured case
                        // below.
                        targetHeight = detailActivity.dp(1);
                    } else {
                        // Before the first layout the width is 0. The fallbacks are the parent's
                        // inner width, then the screen width.
                        int width = detailActivity.commentsRecycler.getWidth();
                        if (width <= 0) {
                            View parentView = (View) detailActivity.commentsRecycler.getParent();
                            if (parentView != null) {
                                width = parentView.getWidth() - parentView.getPaddingLeft() - parentView.getPaddingRight();
                            }
                        }
                        if (width <= 0) {
                            width = detailActivity.getResources().getDisplayMetrics().widthPixels;
                        }
                        int max = Math.max(0, (width - detailActivity.commentsRecycler.getPaddingLeft()) - detailActivity.commentsRecycler.getPaddingRight());
                        // Exact width with an unspecified height, so
                        // each item reports its natural height at the list's width.
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.EXACTLY);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int totalHeight = detailActivity.commentsRecycler.getPaddingBottom() + detailActivity.commentsRecycler.getPaddingTop();
                        // Measure every item so the list can take its full content height
                        for (int position = 0; position < itemCount; position++) {
                            int viewType = adapter.getItemViewType(position);
                            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(detailActivity.commentsRecycler, viewType);
                            adapter.bindViewHolder(holder, position);
                            View itemView = holder.itemView;
                            ViewGroup.MarginLayoutParams itemParams = (androidx.recyclerview.widget.RecyclerView.LayoutParams) itemView.getLayoutParams();
                            if (itemParams == null) {
                                itemParams = new androidx.recyclerview.widget.RecyclerView.LayoutParams(-1, -2);
                                itemView.setLayoutParams(itemParams);
                            }
                            itemView.measure(widthSpec, heightSpec);
                            totalHeight += itemView.getMeasuredHeight() + itemParams.topMargin + itemParams.bottomMargin;
                        }
                        targetHeight = Math.max(totalHeight, detailActivity.dp(1));
                    }
                    ViewGroup.LayoutParams layoutParams = detailActivity.commentsRecycler.getLayoutParams();
                    // Params are written only when the height changed, which avoids a layout pass
                    // that would re-trigger this task.
                    if (layoutParams != null && layoutParams.height != targetHeight) {
                        layoutParams.height = targetHeight;
                        detailActivity.commentsRecycler.setLayoutParams(layoutParams);
                    }
                }
                StringBuilder m = new StringBuilder("refreshCommentsLayout adapterCount=");
                CommentAdapter commentAdapter = detailActivity.commentAdapter;
                // Logs -1 when no comment adapter is set.
                m.append(commentAdapter != null ? commentAdapter.visibleComments.size() : -1);
                m.append(" rvHeight=");
                m.append(detailActivity.commentsRecycler.getHeight());
                m.append(" measuredHeight=");
                m.append(detailActivity.commentsRecycler.getMeasuredHeight());
                Log.d("PostCommentsDebug", m.toString());
                detailActivity.commentsRecycler.requestLayout();
                View parent = (View) detailActivity.commentsRecycler.getParent();
                // Asks every ancestor to lay out again. The walk stops at the first parent that is
                // not a View.
                while (parent != null) {
                    parent.requestLayout();
                    if (!(parent.getParent() instanceof View)) {
                        return;
                    }
                    parent = (View) parent.getParent();
                }
                return;
        }
    }
}
