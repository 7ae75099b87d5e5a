/*
 * Receives the outcome of a post action on the detail screen and updates the PostDetailActivity.
 * In mode 1, a comment submission, success clears and unfocuses the input, restores the default
 * hint, drops the reply target and reloads the post; the other modes only reload it. A failure
 * shows a toast with a prefix chosen by mode in front of the given message. showReplyHint prepares
 * the input for replying to one comment and opens the bottom bar.
 */
package com.ixmelia.assistant;

import android.text.TextUtils;
import android.widget.Toast;

/**
 * 帖子详情页的回调：评论 / 点赞 / 收藏，
 * 通过 mode 区分失败提示文案与成功后的处理。
 */
public final class PostActionCallback implements ResultCallback {
    public final int mode;
    public final PostDetailActivity activity;

    public PostActionCallback(PostDetailActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Stores the comment being replied to in activity.activeComment. The default name is used when there
     * is no user or the nickname is empty.
     */
    public void showReplyHint(CommunityComment comment) {
        activity.activeComment = comment;
        CommunityAuthor user = comment.getUser();
        String nickname = "用户";
        if (user != null) {
            nickname = comment.getUser().getNickname();
        }
        if (TextUtils.isEmpty(nickname)) {
            nickname = "用户";
        }
        // For example, a nickname "abc" gives the hint "回复 abc...".
        activity.commentInput.setHint("回复 " + nickname + "...");
        
        activity.updateBottomBar(true);
        activity.commentInput.requestFocus();
        // ActionRunnable code 6 runs 120 ms later, after the focus request has been made.
        activity.commentInput.postDelayed(new ActionRunnable(6, this), 120L);
    }

    @Override
    public void onResult(Object result) {
        switch (mode) {
            case 1:
                // A successful comment undoes the reply state set by showReplyHint, and this is
                // the only mode that reloads with true.
                activity.commentInput.setText("");
                activity.commentInput.clearFocus();
                activity.updateBottomBar(false);
                activity.commentInput.setHint("说点什么...");
                activity.activeComment = null;
                Toast.makeText(activity, "评论已发布", Toast.LENGTH_SHORT).show();
                activity.loadPost(true);
                break;
            case 2:
                activity.loadPost(false);
                break;
            case 3:
                activity.loadPost(false);
                break;
            default:
                activity.loadPost(false);
                break;
        }
    }

    @Override
    public void onMessage(String message) {
        switch (mode) {
            case 1:
                // Modes 2 and 3 share the like-failure text, and any mode other than 1 to 3 gets
                // the favorite-failure text.
                Toast.makeText(activity, "评论失败: " + message, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(activity, "点赞失败: " + message, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(activity, "点赞失败: " + message, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, "收藏失败: " + message, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
