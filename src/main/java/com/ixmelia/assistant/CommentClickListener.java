/*
 * Handles a tap on a comment. Kinds 0, 1 and 2 all pass the comment to the adapter listener's
 * reply hint. Any other kind first checks that the user is logged in, then sends a comment action
 * for the current post on the API executor.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.Toast;

public final class CommentClickListener implements View.OnClickListener {
    public final int kind;
    public final CommentAdapter owner;
    public final CommunityComment comment;

    public CommentClickListener(CommentAdapter commentAdapter, CommunityComment communityComment, int kind) {
        this.kind = kind;
        this.owner = commentAdapter;
        this.comment = communityComment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.owner.listener.showReplyHint(this.comment);
                return;
            case 1:
                this.owner.listener.showReplyHint(this.comment);
                return;
            case 2:
                this.owner.listener.showReplyHint(this.comment);
                return;
            default:
                PostDetailActivity postDetailActivity = this.owner.listener.activity;
                // Without a stored token, no request is made and a short "please log in first"
                // toast is shown instead.
                if (!postDetailActivity.apiConfig.hasToken()) {
                    Toast.makeText(postDetailActivity, "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                ApiService apiService = postDetailActivity.repository;
                int postId = postDetailActivity.postId;
                int commentId = this.comment.getId();
                PostActionCallback postActionCallback = new PostActionCallback(postDetailActivity, 2);
                // The request runs on the repository's executor rather than the UI thread, and a
                // PostActionCallback of kind 2, bound to the same activity, receives its outcome.
                apiService.executor.execute(new CommentActionRunnable(apiService, postActionCallback, postId, commentId));
                return;
        }
    }
}
