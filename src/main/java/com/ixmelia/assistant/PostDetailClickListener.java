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
        // comment, 4 likes, 5 favorites, and anything else calls x(true).
        switch (actionType) {
            case 0:
                that.finish();
                break;
            case 1:
                {
                    CommunityAuthor author = that.F;
                    // Does nothing until the author has loaded.
                    if (author != null) {
                        Intent intent = new Intent(that, AuthorProfileActivity.class);
                        intent.putExtra("uid", author.d());
                        intent.putExtra("name", author.b());
                        intent.putExtra("avatar", author.a());
                        that.startActivity(intent);
                    }
                    break;
                }
            case 2:
                {
                    CommunityAuthor author = that.F;
                    // An author without an id is ignored silently, before the login check runs.
                    if (author != null && author.d() != null) {
                        if (!that.C.E()) {
                            Toast.makeText(that, "请先登录", Toast.LENGTH_SHORT).show();
                            break;
                        }

                        View view2 = that.Z;

                        if (view2 != null) {
                            // The button is disabled before the request is queued. Nothing here
                            // re-enables it.
                            view2.setEnabled(false);
                        }

                        // The current followed state selects the request and is also handed to the
                        // callback.
                        boolean isFollowed = that.F.e();
                        PostDetailCallback net_Callback = new PostDetailCallback(that, isFollowed, 1);

                        if (isFollowed) {
                            ApiService client = that.z;
                            String varOfShortArr = that.F.d();
                            client.executor.execute(new StartBuildTask(client, net_Callback, varOfShortArr, 4));
                        } else {
                            ApiService client = that.z;
                            String varOfShortArr = that.F.d();
                            client.executor.execute(new StartBuildTask(client, net_Callback, varOfShortArr, 6));
                        }
                    }
                    break;
                }
            case 3:
                if (that.C.E()) {
                    String string = that.X.getText().toString().trim();
                    // Blank or whitespace-only text is ignored without a toast.
                    if (TextUtils.isEmpty(string)) {
                        return;
                    }

                    CommunityComment replyTarget = that.d0;
                    // The reply id is null when no comment is selected as the reply target.
                    Integer currentCommentId_Int = replyTarget == null ? null : Integer.valueOf(replyTarget.c());
                    ApiService client = that.z;
                    int postId = that.E;
                    PostActionCallback interface_CommentPublish = new PostActionCallback(that, 1);

                    client.executor.execute(new RequestTask(client, interface_CommentPublish, string, currentCommentId_Int, postId));
                    break;
                }
                Toast.makeText(that, "请先登录", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                // Like and favorite use the same task type and differ only in the action name and
                // the callback kind.
                if (that.C.E()) {
                    ApiService client = that.z;
                    int currentPostId_Int = that.E;
                    PostActionCallback interface_Like = new PostActionCallback(that, 3);

                    client.executor.execute(new RemoteFetchTask(client, interface_Like, currentPostId_Int, "like", 1));
                    break;
                }
                Toast.makeText(that, "请先登录", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                if (that.C.E()) {
                    ApiService client = that.z;
                    int currentPostId_Int = that.E;
                    PostActionCallback interface_Favorite = new PostActionCallback(that, 4);

                    client.executor.execute(new RemoteFetchTask(client, interface_Favorite, currentPostId_Int, "favorite", 1));
                    break;
                }
                Toast.makeText(that, "请先登录", Toast.LENGTH_SHORT).show();
                break;
            default:
                that.x(true);
                break;
        }
    }
}
