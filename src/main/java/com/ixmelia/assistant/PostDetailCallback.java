/*
 * Applies network results to the post detail and author profile screens. For a loaded post, it
 * fills the header, the title, the content with bold blue tags, the related-app row and the like
 * and favourite counters. It then rebuilds the comment adapter's tree from the flat comment list,
 * resets the card and image pages, and can schedule a delayed scroll. Follow and unfollow results
 * flip the stored follow state and refresh the button. onMessage handles failures: a failed post
 * load closes the screen, and a failed follow leaves the state unchanged but re-enables or
 * refreshes the button.
 */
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

import cards.CardPalette;
import util.StyleUtils;

/**
 * Result callback for the post detail screen. Type 0 binds a loaded CommunityPost; any other type
 * handles a follow or unfollow result. For type 0, flag asks for a delayed scroll after binding;
 * for other types, flag is true when the request was an unfollow. Type 2 is the follow result of
 * AuthorProfileActivity, built with the second constructor.
 */
public final class PostDetailCallback implements ResultCallback {
    public final int type;
    public final PostDetailActivity activity;
    public final boolean flag;
    /**
     * Only the second constructor sets this, and that constructor leaves activity null. So type 2
     * must come with the AuthorProfileActivity constructor and every other type with the
     * PostDetailActivity one, or the fields used will be null.
     */
    public final AuthorProfileActivity authorActivity;

    public PostDetailCallback(PostDetailActivity postDetailActivity, boolean flag, int type) {
        this.type = type;
        this.activity = postDetailActivity;
        this.authorActivity = null;
        this.flag = flag;
    }

    public PostDetailCallback(AuthorProfileActivity authorProfileActivity, boolean flag, int type) {
        this.type = type;
        this.activity = null;
        this.authorActivity = authorProfileActivity;
        this.flag = flag;
    }

    @Override
    public void onResult(Object result) {
        switch (this.type) {
            case 0:
                CommunityPost post = (CommunityPost) result;
                PostDetailActivity postDetailActivity = this.activity;
                int requestCode = PostDetailActivity.INITIAL_STATE;
                // The follow flag comes from the post, not the author object. It is set before
                // updateFollowButton reads it below.
                postDetailActivity.author = post.getAuthor();
                if (postDetailActivity.author != null) {
                    postDetailActivity.author.setFollowed(post.isAuthorFollowed());
                }
                // Fallback label used when there is no author or the nickname is empty.
                String str = "用户";
                if (postDetailActivity.author != null && !TextUtils.isEmpty(postDetailActivity.author.getNickname())) {
                    str = postDetailActivity.author.getNickname();
                }
                postDetailActivity.authorView.setText(str);
                postDetailActivity.updateFollowButton();
                // With no author, or an avatar path that resolves to empty, Glide is not called
                // and the avatar view keeps whatever it showed before.
                String avatarUrl = postDetailActivity.author == null ? "" : postDetailActivity.resolveUrl(postDetailActivity.author.getAvatar());
                if (!TextUtils.isEmpty(avatarUrl)) {
                    com.bumptech.glide.Glide.with(postDetailActivity).load(avatarUrl).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(postDetailActivity.avatarView);
                }
                // The plain title goes in the top bar, and the tag-highlighted title goes on the
                // card.
                postDetailActivity.titleView.setText(SpanStyler.stripTags(post.getTitle()));
                postDetailActivity.cardTitleView.setText(SpanStyler.highlight(post.getTitle()));
                TextView contentView = postDetailActivity.contentView;
                String postContent = post.getContent();
                String normalizedContent = SpanStyler.stripTags(postContent == null ? "" : postContent);
                SpannableStringBuilder builder = new SpannableStringBuilder(normalizedContent);
                Matcher matcher = SpanStyler.mentionPattern.matcher(normalizedContent);
                // Highlight each tag, including the character right before it
                while (matcher.find()) {
                    // If group 2 did not take part in a match, start(2) is -1 and the span is
                    // skipped. For example, a group 2 from 5 to 8 gives a span from 4 to 8. Flag
                    // 33 is SPAN_EXCLUSIVE_EXCLUSIVE and StyleSpan(1) is bold.
                    int start = matcher.start(2) - 1;
                    int end = matcher.end(2);
                    if (start >= 0 && end > start) {
                        builder.setSpan(new ForegroundColorSpan(SpanStyler.blueColor), start, end, 33);
                        builder.setSpan(new StyleSpan(1), start, end, 33);
                    }
                }
                contentView.setText(builder);
                // metaView is optional, so layouts without it skip the counts line.
                if (postDetailActivity.metaView != null) {
                    postDetailActivity.metaView.setText("浏览 " + post.getViewCount() + "  ·  评论 " + post.getCommentCount() + "  ·  赞 " + post.getLikeCount());
                }
                if (postDetailActivity.relatedAppLayout != null) {
                    CommunityPost.RelatedApp app = post.getRelatedApp();
                    // An id of zero or below counts as no related app.
                    if (app == null || app.getId() <= 0) {
                        postDetailActivity.relatedAppLayout.setVisibility(View.GONE);
                    } else {
                        postDetailActivity.relatedAppLayout.setVisibility(View.VISIBLE);
                        TextView textView = postDetailActivity.relatedAppNameView;
                        String appName = app.getName();
                        if (appName == null) {
                            appName = "未命名软件";
                        }
                        textView.setText(appName);
                        // An empty icon URL sets the placeholder directly. A failed load falls
                        // back to the same drawable.
                        String iconUrl = postDetailActivity.resolveUrl(app.getIcon());
                        if (!TextUtils.isEmpty(iconUrl)) {
                            com.bumptech.glide.Glide.with(postDetailActivity).load(iconUrl).placeholder(R.drawable.app_icon_background).error(R.drawable.app_icon_background).into(postDetailActivity.relatedAppIconView);
                        } else {
                            postDetailActivity.relatedAppIconView.setImageResource(R.drawable.app_icon_background);
                        }
                        // The row's click goes to DispatchingClickListener type 12 with this app.
                        postDetailActivity.relatedAppLayout.setOnClickListener(new DispatchingClickListener(postDetailActivity, 12, app));
                    }
                }
                // A filled heart or star marks an active like or favourite, and the count follows
                // the symbol. bindCounter below then binds the same views again with icons.
                postDetailActivity.likeDockView.setText((post.isLiked() ? "♥ " : "♡ ") + post.getLikeCount());
                postDetailActivity.favoriteDockView.setText((post.isFavorited() ? "★ " : "☆ ") + post.getFavoriteCount());
                postDetailActivity.likeDockView.setTextColor(post.isLiked() ? postDetailActivity.getColor(R.color.post_like_active) : postDetailActivity.getColor(R.color.post_text));
                postDetailActivity.favoriteDockView.setTextColor(post.isFavorited() ? postDetailActivity.getColor(R.color.post_favorite_active) : postDetailActivity.getColor(R.color.post_text));
                // A null comment list counts as 0. This size feeds the heading and the comment
                // dock counter.
                int size = post.getComments() == null ? 0 : post.getComments().size();
                Log.d("PostCommentsDebug", "bindPost postId=" + postDetailActivity.postId + " title=" + post.getTitle() + " rawCommentCount=" + size);
                if (post.getComments() != null) {
                    for (int i2 = 0; i2 < post.getComments().size(); i2++) {
                        CommunityComment communityComment = (CommunityComment) post.getComments().get(i2);
                        StringBuilder line = StyleUtils.indexed("activity raw[", "] id=", i2).append(communityComment.getId())
                                .append(" parentId=").append(communityComment.getParentId()).append(" content=");
                        String commentText = communityComment.getContent();
                        String shortText;
                        if (commentText == null) {
                            shortText = "";
                        } else {
                            // Debug log only: line breaks become spaces and text over 24
                            // characters is cut. For example, a 30-character comment logs its
                            // first 24 characters plus "...".
                            shortText = commentText.replace("\n", " ").replace("\r", " ");
                            if (shortText.length() > 24) {
                                shortText = shortText.substring(0, 24) + "...";
                            }
                        }
                        Log.d("PostCommentsDebug", line.append(shortText).toString());
                    }
                }
                postDetailActivity.commentsTitleView.setText("评论 " + size);
                postDetailActivity.bindCounter(postDetailActivity.likeDockView, R.drawable.ic_soft_heart, post.getLikeCount(), post.isLiked(), R.color.post_like_active);
                postDetailActivity.bindCounter(postDetailActivity.favoriteDockView, R.drawable.ic_soft_star, post.getFavoriteCount(), post.isFavorited(), R.color.post_favorite_active);
                TextView textView2 = postDetailActivity.commentCountDockView;
                if (textView2 != null) {
                    // The comment dock is optional and is never drawn in the active colour.
                    postDetailActivity.bindCounter(textView2, R.drawable.ic_soft_comment, size, false, R.color.post_accent);
                }
                // Final heading text: for example, 5 comments gives 共 5 条评论. It replaces the
                // heading set above.
                postDetailActivity.commentsTitleView.setText("共 " + size + " 条评论");
                CommentAdapter adapter = postDetailActivity.commentAdapter;
                List comments = post.getComments();
                ArrayList rawComments = adapter.allComments;
                Log.d("PostCommentsDebug", "setComments rawCount=" + (comments == null ? 0 : comments.size()));
                // All adapter indexes and expanded states are cleared first, so a reload replaces
                // the tree instead of merging into it. A null list leaves the adapter empty.
                rawComments.clear();
                adapter.rootComments.clear();
                adapter.childrenByParent.clear();
                adapter.expandedIds.clear();
                adapter.depthById.clear();
                if (comments != null) {
                    rawComments.addAll(comments);
                    for (int i3 = 0; i3 < comments.size(); i3++) {
                        CommunityComment comment = (CommunityComment) comments.get(i3);
                        Log.d("PostCommentsDebug", StyleUtils.indexed("raw[", "] id=", i3).append(comment.getId()).append(" parentId=")
                                .append(comment.getParentId()).append(" content=").append(CommentAdapter.abbreviate(comment.getContent()))
                                .append(" replies=").append(comment.getReplies() == null ? 0 : comment.getReplies().size()).toString());
                    }
                    // All ids are collected before indexing, so a reply can name a parent that
                    // appears later in the list.
                    HashSet ids = new HashSet<>();
                    for (CommunityComment comment : (List<CommunityComment>) comments) {
                        ids.add(comment.getId());
                    }
                    // Comments whose parent is missing from this list are shown at the top level
                    for (CommunityComment comment : (List<CommunityComment>) comments) {
                        Integer parentId = comment.getParentId();
                        Integer knownParentId = null;
                        // A parent id of null, 0 or below means a top-level comment. For example,
                        // parentId 7 with no comment 7 in the list also yields null, so that reply
                        // is indexed as a root.
                        if (parentId == null || parentId.intValue() <= 0) {
                            parentId = null;
                        }
                        if (parentId == null || ids.contains(parentId)) {
                            knownParentId = parentId;
                        }
                        adapter.indexComment(comment, knownParentId, 0, true);
                    }
                    // Visible rows are rebuilt only after every comment has been indexed, and
                    // before the adapter is notified.
                    adapter.rebuildVisibleComments();
                }
                adapter.dumpDebugState("after setComments");
                adapter.notifyDataSetChanged();
                View view = postDetailActivity.commentsRecycler;
                if (view != null) {
                    // Posted to the recycler so the layout task runs on a later turn of the UI
                    // thread, after the data change above.
                    view.post(new PostCommentsLayoutTask(postDetailActivity, 1));
                }
                postDetailActivity.coverView.setVisibility(View.GONE);
                postDetailActivity.textCardLayout.setVisibility(View.VISIBLE);
                // The cover is hidden and the text card shown. The card colour comes from the
                // post's cover colour through CardPalette, while the title keeps one fixed dark
                // colour whatever the card colour is.
                int color = CardPalette.colorOf(post.getCoverColor());
                int parseColor = Color.parseColor("#262930");
                postDetailActivity.defaultCardColor = color;
                postDetailActivity.cardTitleView.setTextColor(parseColor);
                postDetailActivity.applyCardBackground(color);
                // Image URLs are cleared and refilled with only the non-empty entries. The page is
                // reset to 0 before showCardPage, so a reload starts at the first page.
                postDetailActivity.imageUrls.clear();
                if (post.getImages() != null) {
                    for (String imageUrl : (List<String>) post.getImages()) {
                        if (!TextUtils.isEmpty(imageUrl)) {
                            postDetailActivity.imageUrls.add(imageUrl);
                        }
                    }
                }
                postDetailActivity.currentPage = 0;
                postDetailActivity.showCardPage();
                if (this.flag) {
                    // The scroll waits 180 ms, giving the views just filled time to lay out, then
                    // runs ActionRunnable type 7 with this callback.
                    postDetailActivity.detailScrollView.postDelayed(new ActionRunnable(7, this), 180L);
                    return;
                }
                return;
            case 2: {
                AuthorProfileActivity authorProfileActivity = this.authorActivity;
                // As for a post's author: the new state is the opposite of the request.
                if (authorProfileActivity.profile != null) {
                    authorProfileActivity.profile.setFollowed(!this.flag);
                }
                // flag true means an unfollow succeeded, so the button offers 关注 again. The button
                // is re-enabled in both cases.
                authorProfileActivity.followButton.setText(this.flag ? "关注" : "已关注");
                authorProfileActivity.followButton.setEnabled(true);
                Toast.makeText(authorProfileActivity, this.flag ? "已取消关注" : "已关注", Toast.LENGTH_SHORT).show();
                return;
            }
            default:
                // The cast requires a null or Void result; any other object throws.
                Void ignored = (Void) result;
                PostDetailActivity postDetailActivity2 = this.activity;
                if (postDetailActivity2.author != null) {
                    postDetailActivity2.author.setFollowed(!this.flag);
                }
                postDetailActivity2.updateFollowButton();
                Toast.makeText(postDetailActivity2, this.flag ? "已取消关注" : "已关注", Toast.LENGTH_SHORT).show();
                return;
        }
    }

    @Override
    public void onMessage(String str) {
        switch (this.type) {
            case 0:
                PostDetailActivity postDetailActivity = this.activity;
                // A failed post load shows the error and closes the detail screen.
                int requestCode = PostDetailActivity.INITIAL_STATE;
                postDetailActivity.updateFollowButton();
                Toast.makeText(postDetailActivity, "加载失败: " + str, Toast.LENGTH_SHORT).show();
                postDetailActivity.finish();
                return;
            case 2:
                // On failure only the button is re-enabled. The profile's follow state and button
                // text stay unchanged.
                this.authorActivity.followButton.setEnabled(true);
                Toast.makeText(this.authorActivity, (this.flag ? "取消关注失败: " : "关注失败: ") + str, Toast.LENGTH_SHORT).show();
                return;
            default:
                PostDetailActivity postDetailActivity2 = this.activity;
                postDetailActivity2.updateFollowButton();
                Toast.makeText(postDetailActivity2, (this.flag ? "取消关注失败: " : "关注失败: ") + str, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
