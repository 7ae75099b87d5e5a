/*
 * Scroll listener with two behaviours chosen by kind. Kind 0 loads the next page of an
 * OrderListActivity when its list reaches the bottom. Kind 1 turns the posts list's scroll offset
 * into a fraction from 0 to 1 for PostsFragment.applyScroll.
 */
package com.ixmelia.assistant;

import androidx.recyclerview.widget.RecyclerView;


public final class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final Object target;

    public RecyclerScrollListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        int i3 = this.kind;
        Object obj = this.target;
        switch (i3) {
            case 0:
                // canScrollVertically(1) is false at the bottom. The loading flag stops a second
                // request while one is running, and currentPage must be below pageSize before it
                // is advanced.
                if (!recyclerView.canScrollVertically(1)) {
                    OrderListActivity orderListActivity = (OrderListActivity) obj;
                    if (!orderListActivity.loading && orderListActivity.currentPage < orderListActivity.pageSize) {
                        orderListActivity.currentPage++;
                        orderListActivity.loadOrders(false);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                float computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();
                PostsFragment postsFragment = (PostsFragment) obj;
                // For example, an offset of 60 px with dpToPx(120) returning 240 gives 0.25, and
                // any offset at or beyond 240 is clamped to 1.
                postsFragment.applyScroll(Math.min(1.0f, Math.max(0.0f, computeVerticalScrollOffset / postsFragment.dpToPx(120))));
                return;
            default:
                // Other kinds were RecyclerView's package-private FastScroller scroll callback
                // (thumb sizes and visibility); the served recyclerview runs its own, and the app
                // only constructs kinds 0 and 1.
                return;
        }
    }
}
