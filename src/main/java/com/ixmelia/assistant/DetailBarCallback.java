/*
 * Connects the pull-to-refresh gesture to the posts screen: every swipe refresh calls
 * loadPosts(true) on the fragment.
 */
package com.ixmelia.assistant;


public final class DetailBarCallback implements androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    public final PostsFragment presenter;

    public DetailBarCallback(PostsFragment postsFragment) {
        this.presenter = postsFragment;
    }

    @Override
    public void onRefresh() {
        PostsFragment postsFragment = this.presenter;
        postsFragment.loadPosts(true);
    }
}
