package com.ixmelia.assistant;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;

import o8.MultipartPart;
import t.StringBuilders;

/**
 * Result callback for the post detail screen. Type 0 binds a loaded CommunityPost; any other type
 * handles a follow or unfollow result. For type 0, flag asks for a delayed scroll after binding;
 * for other types, flag is true when the request was an unfollow.
 */
public final class PostDetailCallback implements ResultCallback {
    public final int type;
    public final PostDetailActivity activity;
    public final boolean flag;

    public PostDetailCallback(PostDetailActivity postDetailActivity, boolean flag, int type) {
        this.type = type;
        this.activity = postDetailActivity;
        this.flag = flag;
    }

    @Override
    public void onSuccess(Object result) {
        switch (this.type) {
            case 0:
                CommunityPost post = (CommunityPost) result;
                PostDetailActivity postDetailActivity = this.activity;
                int requestCode = PostDetailActivity.REQUEST_CODE;
                postDetailActivity.author = post.getAuthor();
                if (postDetailActivity.author != null) {
                    postDetailActivity.author.setFollowed(post.isAuthorFollowed());
                }
                // Fallback display name, used when there is no author or the nickname is empty.
                String str = "用户";
                if (postDetailActivity.author != null && !TextUtils.isEmpty(postDetailActivity.author.getNickname())) {
                    str = postDetailActivity.author.getNickname();
                }
                postDetailActivity.authorNameView.setText(str);
                postDetailActivity.hideProgress();
                // With no author the URL stays empty, so no image load starts and the avatar view
                // keeps its previous image.
                String avatarUrl = postDetailActivity.author == null ? "" : postDetailActivity.resolveUrl(postDetailActivity.author.getAvatar());
                if (!TextUtils.isEmpty(avatarUrl)) {
                    com.bumptech.glide.b_2.b(postDetailActivity).d(postDetailActivity).m(avatarUrl).a(q5.f_2.u()).y(postDetailActivity.avatarView);
                }
                postDetailActivity.titleView.setText(SpanStyler.normalize(post.getTitle()));
                postDetailActivity.coverTitleView.setText(SpanStyler.coverText(post.getTitle()));
                TextView contentView = postDetailActivity.contentView;
                String postContent = post.getContent();
                String normalizedContent = SpanStyler.normalize(postContent == null ? "" : postContent);
                SpannableStringBuilder builder = new SpannableStringBuilder(normalizedContent);
                Matcher matcher = SpanStyler.tagPattern.matcher(normalizedContent);
                // Highlight each tag, including the character right before it
                while (matcher.find()) {
                    // A tag starting at index 0 has no preceding character and gets no span. Flag
                    // 33 is SPAN_EXCLUSIVE_EXCLUSIVE and StyleSpan(1) is bold.
                    int start = matcher.start(2) - 1;
                    int end = matcher.end(2);
                    if (start >= 0 && end > start) {
                        builder.setSpan(new ForegroundColorSpan(SpanStyler.tagColor), start, end, 33);
                        builder.setSpan(new StyleSpan(1), start, end, 33);
                    }
                }
                contentView.setText(builder);
                if (postDetailActivity.statsView != null) {
                    postDetailActivity.statsView.setText("浏览 " + post.getViewCount() + "  ·  评论 " + post.getCommentCount() + "  ·  赞 " + post.getLikeCount());
                }
                if (postDetailActivity.relatedAppView != null) {
                    CommunityPost.RelatedApp app = post.getRelatedApp();
                    // An id of zero or below counts as no related app. Visibility 8 is GONE and 0
                    // is VISIBLE.
                    if (app == null || app.getId() <= 0) {
                        postDetailActivity.relatedAppView.setVisibility(8);
                    } else {
                        postDetailActivity.relatedAppView.setVisibility(0);
                        TextView textView = postDetailActivity.relatedAppNameView;
                        String appName = app.getName();
                        if (appName == null) {
                            appName = "未命名软件";
                        }
                        textView.setText(appName);
                        String iconUrl = postDetailActivity.resolveUrl(app.getIcon());
                        if (!TextUtils.isEmpty(iconUrl)) {
                            ((com.bumptech.glide.j) ((com.bumptech.glide.j) com.bumptech.glide.b_2.b(postDetailActivity).d(postDetailActivity).m(iconUrl).k(R.drawable.app_icon_background)).f(R.drawable.app_icon_background)).y(postDetailActivity.relatedAppIconView);
                        } else {
                            postDetailActivity.relatedAppIconView.setImageResource(R.drawable.app_icon_background);
                        }
                        postDetailActivity.relatedAppView.setOnClickListener(new DispatchingClickListener(postDetailActivity, 12, app));
                    }
                }
                postDetailActivity.likeView.setText((post.isLiked() ? "♥ " : "♡ ") + post.getLikeCount());
                postDetailActivity.favoriteView.setText((post.isFavorited() ? "★ " : "☆ ") + post.getFavoriteCount());
                postDetailActivity.likeView.setTextColor(post.isLiked() ? postDetailActivity.getColor(R.color.post_like_active) : postDetailActivity.getColor(R.color.post_text));
                postDetailActivity.favoriteView.setTextColor(post.isFavorited() ? postDetailActivity.getColor(R.color.post_favorite_active) : postDetailActivity.getColor(R.color.post_text));
                // Counts the entries in the raw list and feeds every comment count label below. A
                // null list counts as 0.
                int size = post.getComments() == null ? 0 : post.getComments().size();
                Log.d("PostCommentsDebug", "bindPost postId=" + postDetailActivity.postId + " title=" + post.getTitle() + " rawCommentCount=" + size);
                if (post.getComments() != null) {
                    for (int i2 = 0; i2 < post.getComments().size(); i2++) {
                        CommunityComment communityComment = (CommunityComment) post.getComments().get(i2);
                        StringBuilder line = StringBuilders.indexed("activity raw[", "] id=", i2).append(communityComment.getId())
                                .append(" parentId=").append(communityComment.getParentId()).append(" content=");
                        String commentText = communityComment.getContent();
                        String shortText;
                        if (commentText == null) {
                            shortText = "";
                        } else {
                            shortText = commentText.replace("\n", " ").replace("\r", " ");
                            // Keeps log lines short. For example, a 30-character comment logs its
                            // first 24 characters plus "...".
                            if (shortText.length() > 24) {
                                shortText = shortText.substring(0, 24) + "...";
                            }
                        }
                        Log.d("PostCommentsDebug", line.append(shortText).toString());
                    }
                }
                postDetailActivity.commentCountView.setText("评论 " + size);
                postDetailActivity.bindAction(postDetailActivity.likeView, R.drawable.ic_soft_heart, post.getLikeCount(), post.isLiked(), R.color.post_like_active);
                postDetailActivity.bindAction(postDetailActivity.favoriteView, R.drawable.ic_soft_star, post.getFavoriteCount(), post.isFavorited(), R.color.post_favorite_active);
                TextView textView2 = postDetailActivity.commentActionView;
                if (textView2 != null) {
                    postDetailActivity.bindAction(textView2, R.drawable.ic_soft_comment, size, false, R.color.post_accent);
                }
                postDetailActivity.commentCountView.setText("共 " + size + " 条评论");
                // Clears every adapter collection before refilling, so rows, depths and expanded
                // state from an earlier load do not survive a reload.
                CommentAdapter adapter = postDetailActivity.commentAdapter;
                List comments = post.getComments();
                ArrayList rawComments = adapter.rawComments;
                Log.d("PostCommentsDebug", "setComments rawCount=" + (comments == null ? 0 : comments.size()));
                rawComments.clear();
                adapter.rows.clear();
                adapter.childrenByParent.clear();
                adapter.expandedIds.clear();
                adapter.depthById.clear();
                if (comments != null) {
                    rawComments.addAll(comments);
                    for (int i3 = 0; i3 < comments.size(); i3++) {
                        CommunityComment comment = (CommunityComment) comments.get(i3);
                        Log.d("PostCommentsDebug", StringBuilders.indexed("raw[", "] id=", i3).append(comment.getId()).append(" parentId=")
                                .append(comment.getParentId()).append(" content=").append(CommentAdapter.preview(comment.getContent()))
                                .append(" replies=").append(comment.getReplies() == null ? 0 : comment.getReplies().size()).toString());
                    }
                    // The first pass collects all ids so the second pass can tell whether a
                    // comment's parent is in this list.
                    HashSet ids = new HashSet<>();
                    for (CommunityComment comment : (List<CommunityComment>) comments) {
                        ids.add(comment.getId());
                    }
                    // Comments whose parent is missing from this list are shown at the top level
                    for (CommunityComment comment : (List<CommunityComment>) comments) {
                        Integer parentId = comment.getParentId();
                        Integer knownParentId = null;
                        // Parent ids of zero or below mean the comment has no parent.
                        if (parentId == null || parentId.intValue() <= 0) {
                            parentId = null;
                        }
                        if (parentId == null || ids.contains(parentId)) {
                            knownParentId = parentId;
                        }
                        adapter.addComment(comment, knownParentId, 0, true);
                    }
                    // Rows are rebuilt once, after every comment has been added.
                    adapter.rebuildRows();
                }
                adapter.logState("after setComments");
                adapter.notifyDataSetChanged();
                View view = postDetailActivity.commentsSection;
                if (view != null) {
                    // Posted to the view so it runs after the new rows have been laid out.
                    view.post(new PostCommentsLayoutTask(postDetailActivity, 1));
                }
                postDetailActivity.loadingView.setVisibility(8);
                postDetailActivity.contentLayout.setVisibility(0);
                int color = MultipartPart.parseColor(post.getCoverColor());
                // The cover title always uses this fixed dark color, whatever the cover color is.
                int parseColor = Color.parseColor("#262930");
                postDetailActivity.coverColor = color;
                postDetailActivity.coverTitleView.setTextColor(parseColor);
                postDetailActivity.applyCoverColor(color);
                // Empty or null URLs are dropped. The index is reset to 0 so it cannot point past
                // a shorter list.
                postDetailActivity.imageUrls.clear();
                if (post.getImages() != null) {
                    for (String imageUrl : (List<String>) post.getImages()) {
                        if (!TextUtils.isEmpty(imageUrl)) {
                            postDetailActivity.imageUrls.add(imageUrl);
                        }
                    }
                }
                postDetailActivity.imageIndex = 0;
                postDetailActivity.showImages();
                if (this.flag) {
                    // The scroll waits 180 ms so the freshly bound content is laid out first.
                    postDetailActivity.scrollView.postDelayed(new ActionRunnable(7, this), 180L);
                    return;
                }
                return;
            default:
                // This result carries no data; the cast accepts only null.
                Void ignored = (Void) result;
                PostDetailActivity postDetailActivity2 = this.activity;
                if (postDetailActivity2.author != null) {
                    // The new state is the opposite of the request: after an unfollow (flag true)
                    // the author is not followed.
                    postDetailActivity2.author.setFollowed(!this.flag);
                }
                postDetailActivity2.hideProgress();
                Toast.makeText(postDetailActivity2, this.flag ? "已取消关注" : "已关注", 0).show();
                return;
        }
    }

    @Override
    public void onError(String str) {
        switch (this.type) {
            case 0:
                PostDetailActivity postDetailActivity = this.activity;
                int requestCode = PostDetailActivity.REQUEST_CODE;
                postDetailActivity.hideProgress();
                // A failed load closes the screen instead of showing an empty post.
                Toast.makeText(postDetailActivity, "加载失败: " + str, 0).show();
                postDetailActivity.finish();
                return;
            default:
                PostDetailActivity postDetailActivity2 = this.activity;
                int requestCode2 = PostDetailActivity.REQUEST_CODE;
                postDetailActivity2.hideProgress();
                // The message names the action that failed, using flag the same way as onSuccess.
                Toast.makeText(postDetailActivity2, (this.flag ? "取消关注失败: " : "关注失败: ") + str, 0).show();
                return;
        }
    }
}
