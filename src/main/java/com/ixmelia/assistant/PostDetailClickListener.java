/*
 * Routes taps on PostDetailActivity's controls to actions keyed by the constructor's action code.
 * Navigation acts directly. Follow, comment, like and favorite first check apiConfig.hasToken()
 * and show a login toast when no token is present. Otherwise they queue a task on the repository's
 * executor, with a callback bound to the activity, so the network work runs off the UI thread.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

public final class PostDetailClickListener implements View.OnClickListener {
    public final int action;
    public final PostDetailActivity activity;

    public PostDetailClickListener(PostDetailActivity activity, int actionType) {
        this.action = actionType;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int actionType = this.action;
        PostDetailActivity that = this.activity;

        // Action codes: 0 goes back, 1 opens the author profile, 2 toggles follow, 3 sends a
        // comment, 4 likes, 5 favorites, and anything else calls updateBottomBar(true).
        switch (actionType) {
            case 0:
                that.finish();
                break;
            case 1:
                {
                    // Does nothing when no author is loaded; otherwise the uid, nickname and
                    // avatar go to AuthorProfileActivity as extras.
                    CommunityAuthor author = that.author;
                    if (author != null) {
                        Intent intent = new Intent(that, AuthorProfileActivity.class);
                        intent.putExtra("uid", author.getUid());
                        intent.putExtra("name", author.getNickname());
                        intent.putExtra("avatar", author.getAvatar());
                        that.startActivity(intent);
                    }
                    break;
                }
            case 2:
                {
                    CommunityAuthor author = that.author;
                    // Without an author or a uid the tap is ignored before the login check, so no
                    // toast appears.
                    if (author != null && author.getUid() != null) {
                        if (!that.apiConfig.hasToken()) {
                            Toast.makeText(that, "请先登录", Toast.LENGTH_SHORT).show();
                            break;
                        }

                        View view2 = that.followButton;

                        if (view2 != null) {
                            // The follow button is disabled before the task is queued, so a repeat
                            // tap cannot send a second request while one is pending.
                            view2.setEnabled(false);
                        }

                        boolean isFollowed = that.author.isFollowed();
                        // The callback receives the follow state as it was read before the
                        // request.
                        PostDetailCallback net_Callback = new PostDetailCallback(that, isFollowed, 1);

                        // An author who is already followed queues ApiRequestTask kind 4;
                        // otherwise kind 6 is queued.
                        if (isFollowed) {
                            ApiService client = that.repository;
                            String varOfShortArr = that.author.getUid();
                            client.executor.execute(new ApiRequestTask(client, net_Callback, varOfShortArr, 4));
                        } else {
                            ApiService client = that.repository;
                            String varOfShortArr = that.author.getUid();
                            client.executor.execute(new ApiRequestTask(client, net_Callback, varOfShortArr, 6));
                        }
                    }
                    break;
                }
            case 3:
                if (that.apiConfig.hasToken()) {
                    String string = that.commentInput.getText().toString().trim();
                    // Blank or whitespace-only input returns with no toast and no request.
                    if (TextUtils.isEmpty(string)) {
                        return;
                    }

                    CommunityComment replyTarget = that.activeComment;
                    // Null when no comment is active; otherwise the active comment's id is sent
                    // along with the text.
                    Integer currentCommentId_Int = replyTarget == null ? null : Integer.valueOf(replyTarget.getId());
                    ApiService client = that.repository;
                    int postId = that.postId;
                    PostActionCallback interface_CommentPublish = new PostActionCallback(that, 1);

                    client.executor.execute(new RequestTask(client, interface_CommentPublish, string, currentCommentId_Int, postId));
                    break;
                }
                Toast.makeText(that, "请先登录", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                if (that.apiConfig.hasToken()) {
                    ApiService client = that.repository;
                    int currentPostId_Int = that.postId;
                    PostActionCallback interface_Like = new PostActionCallback(that, 3);

                    // Like and favorite both use RemoteFetchTask and differ only in the action
                    // string and the PostActionCallback kind, 3 for like and 4 for favorite.
                    client.executor.execute(new RemoteFetchTask(client, interface_Like, currentPostId_Int, "like", 1));
                    break;
                }
                Toast.makeText(that, "请先登录", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                if (that.apiConfig.hasToken()) {
                    ApiService client = that.repository;
                    int currentPostId_Int = that.postId;
                    PostActionCallback interface_Favorite = new PostActionCallback(that, 4);

                    client.executor.execute(new RemoteFetchTask(client, interface_Favorite, currentPostId_Int, "favorite", 1));
                    break;
                }
                Toast.makeText(that, "请先登录", Toast.LENGTH_SHORT).show();
                break;
            default:
                that.updateBottomBar(true);
                break;
        }
    }
}
