/*
 * Turns comments with nested replies into indented, collapsible RecyclerView rows. indexComment
 * walks each comment and its replies into rootComments, childrenByParent and depthById.
 * expandChildren and collapseChildren switch whole subtrees in expandedIds. rebuildVisibleComments
 * then walks the roots depth first and places each expanded parent's replies right after it.
 * Changes to the index or to the expanded set show up only after a rebuild, because binding reads
 * the rebuilt list.
 */
package com.ixmelia.assistant;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Flattens a comment tree into rows. rootComments and childrenByParent hold the tree,
 * visibleComments holds the rows in display order, and getItemCount() and onBindViewHolder() read only visibleComments.
 */
public final class CommentAdapter extends RecyclerView.Adapter {
    public final PostDetailActivity activity;
    public final PostActionCallback listener;
    public final ArrayList<CommunityComment> allComments = new ArrayList<>();
    public final ArrayList<CommunityComment> rootComments = new ArrayList<>();
    public final ArrayList<CommunityComment> visibleComments = new ArrayList<>();
    /**
     * Direct replies per parent id, in the order they were first seen, with each id at most once.
     */
    public final HashMap<Integer, List<CommunityComment>> childrenByParent = new HashMap<>();
    public final HashMap<Integer, Integer> depthById = new HashMap<>();
    public final HashSet<Integer> expandedIds = new HashSet<>();
    /**
     * Ids that the latest rebuild placed beneath an expanded parent; binding hides the reply
     * toggle on those rows.
     */
    public final HashSet<Integer> collapsedIds = new HashSet<>();
    /**
     * Read once at construction and used only to resolve relative avatar paths.
     */
    public final String apiBaseUrl = ApiService.getBaseUrl();

    public CommentAdapter(PostDetailActivity activity, PostActionCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return visibleComments.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The generic holder fields map to comment views as wired in onCreateViewHolder:
        // previewView is the like count, dateView the reply action, actionView the badge and
        // badgeView the reply toggle.
        AppRowViewHolder holder = (AppRowViewHolder) viewHolder;
        TextView tvCommentAuthor = holder.titleView;
        TextView tvCommentTime = holder.metaView;
        TextView tvCommentContent = holder.contentView;
        TextView tvCommentLike = holder.previewView;
        TextView tvCommentReply = holder.dateView;
        TextView tvCommentReport = holder.actionView;
        ImageView ivCommentAvatar = holder.avatarView;
        TextView tvReplyToggle = holder.badgeView;
        View itemView = holder.itemView;
        CommunityComment comment = visibleComments.get(position);
        
        CommunityAuthor authorMeta = comment.getUser();
        String authorName = (authorMeta != null && authorMeta.getNickname() != null && !authorMeta.getNickname().isEmpty()) ? authorMeta.getNickname() : "用户";
        tvCommentAuthor.setText(authorName);
        
        String createdAt = comment.getCreatedAt();
        String timeStr = "";
        if (createdAt != null && !createdAt.isEmpty()) {
            try {
                // Swapping T for a space and dropping Z fits the "yyyy-MM-dd HH:mm:ss" pattern.
                // Only a trailing Z switches parsing to UTC; otherwise the device zone applies.
                // parse(String) needs only a matching prefix, so fractional seconds are ignored.
                String clean = createdAt.replace("T", " ").replace("Z", "");
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA);
                if (createdAt.endsWith("Z")) {
                    format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                }
                Date date = format.parse(clean);
                if (date != null) {
                    // Each unit is floored on its own and the smallest that fits wins. A 90 minute
                    // diff gives hours 1 and shows "1小时前", and 3 days shows "3天前". From 7 days on,
                    // the first ten raw characters show. A future timestamp makes diff negative
                    // and lands in "刚刚".
                    long diff = System.currentTimeMillis() - date.getTime();
                    long minutes = diff / (60 * 1000);
                    long hours = diff / (60 * 60 * 1000);
                    long days = diff / (24 * 60 * 60 * 1000);
                    
                    if (minutes < 1) {
                        timeStr = "刚刚";
                    } else if (minutes < 60) {
                        timeStr = minutes + "分钟前";
                    } else if (hours < 24) {
                        timeStr = hours + "小时前";
                    } else if (days < 7) {
                        timeStr = days + "天前";
                    } else {
                        timeStr = createdAt.length() >= 10 ? createdAt.substring(0, 10) : createdAt;
                    }
                }
            } catch (Exception e) {
                // Fallback for different formats, just show date
                timeStr = createdAt.length() >= 10 ? createdAt.substring(0, 10) : createdAt;
            }
        }
        tvCommentTime.setText(timeStr);
        tvCommentContent.setText(comment.getContent());
        
        tvCommentLike.setText((comment.isLiked() ? "♥ " : "♡ ") + comment.getLikeCount());
        tvCommentLike.setTextColor(comment.isLiked() ? activity.getColor(R.color.post_accent) : activity.getColor(R.color.post_text_soft));
        
        // Set up dynamic icon for like button
        int likeCount = comment.getLikeCount();
        boolean isLiked = comment.isLiked();
        int iconColor = isLiked ? activity.getColor(R.color.post_like_active) : activity.getColor(R.color.post_text_soft);
        
        // The bare count replaces the heart-prefixed text set above, and the heart moves into a
        // tinted compound drawable.
        tvCommentLike.setText(String.valueOf(likeCount));
        tvCommentLike.setTextColor(iconColor);
        tvCommentLike.setCompoundDrawablePadding(dp(3));
        
        int iconRes = isLiked ? R.drawable.ic_soft_heart_filled : R.drawable.ic_soft_heart;
        Drawable icon = activity.getDrawable(iconRes);
        if (icon != null) {
            // mutate() gives this row its own drawable state, so the tint does not reach other
            // views that use the same resource.
            icon = icon.mutate();
            icon.setTint(iconColor);
            tvCommentLike.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }

        UserBadge userBadge = authorMeta != null ? authorMeta.getPrimaryBadge() : null;
        // Without a named primary badge, the row shows the fixed text "Lv.3".
        if (userBadge != null && userBadge.getName() != null && !userBadge.getName().isEmpty()) {
            tvCommentReport.setText(userBadge.getName());
        } else {
            tvCommentReport.setText("Lv.3");
        }
        
        int commentId = comment.getId();
        Integer depthValue = depthById.get(commentId);
        // Comments that were never indexed fall back to depth 0 for roots and depth 1 for replies.
        int depth = depthValue == null ? (comment.getParentId() == null ? 0 : 1) : depthValue;
        boolean nested = depth > 0 || comment.getParentId() != null;

        // Both branches reset margins, background and padding, because a recycled row would
        // otherwise keep the previous comment's nesting. The indent is 34dp at depth 1 plus 16dp
        // per further level, capped at 64dp. Depth 2 gives 50dp, depth 3 is clamped from 66dp to
        // 64dp, and a reply indexed at depth 0 gets 18dp.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        if (params != null) {
            params.leftMargin = nested ? dp(Math.min(34 + (depth - 1) * 16, 64)) : 0;
            params.topMargin = nested ? dp(4) : 0;
            params.bottomMargin = nested ? dp(4) : 0;
            itemView.setLayoutParams(params);
        }
        itemView.setBackground(nested ? activity.getDrawable(R.drawable.comment_nested_panel) : new ColorDrawable(Color.TRANSPARENT));
        itemView.setPadding(
                nested ? dp(12) : dp(4),
                nested ? dp(10) : dp(16),
                nested ? dp(12) : dp(4),
                nested ? dp(10) : dp(12));
        // Counts every reply below this comment, not only direct ones. A root with replies 2 and
        // 3, where 2 has reply 4, counts 3.
        int descendantCount = countDescendants(comment.getId());
        // Comments shown under an expanded parent get no toggle of their own
        if (descendantCount > 0 && !collapsedIds.contains(comment.getId())) {
            boolean expanded = expandedIds.contains(comment.getId());
            tvReplyToggle.setVisibility(View.VISIBLE);
            tvReplyToggle.setText(expanded ? "收起回复" : "— 展开 " + descendantCount + " 条回复");
            tvReplyToggle.setOnClickListener(new ItemClickAction(this, comment, holder, 2));
        } else {
            tvReplyToggle.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row from acting on a comment it no longer
            // shows.
            tvReplyToggle.setOnClickListener(null);
        }

        String resolvedAvatarUrl = "";
        if (authorMeta != null) {
            String avatar = authorMeta.getAvatar();
            // A relative path is joined to the base with every "/api" removed, and a slash is
            // added only when the path lacks one. Base ".../api" with "uploads/a.png" gives
            // ".../uploads/a.png". Values starting with http pass through unchanged, as do null
            // and empty values.
            if (avatar != null && !avatar.isEmpty() && !avatar.startsWith("http")) {
                String host = apiBaseUrl.replace("/api", "");
                resolvedAvatarUrl = avatar.startsWith("/") ? host + avatar : host + "/" + avatar;
            } else {
                resolvedAvatarUrl = avatar;
            }
        }

        if (resolvedAvatarUrl != null && !resolvedAvatarUrl.isEmpty()) {
            com.bumptech.glide.Glide.with(activity).load(resolvedAvatarUrl).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(ivCommentAvatar);
        } else {
            // Clearing cancels any Glide load started for this recycled view's earlier comment
            // before the image is blanked.
            com.bumptech.glide.Glide.with(activity).clear(ivCommentAvatar);
            ivCommentAvatar.setImageResource(android.R.color.transparent);
        }

        // Avatar and name share one author listener; the row, content, reply and like views get
        // CommentClickListener modes 0 to 3.
        View.OnClickListener onAuthorClick = new DispatchingClickListener(this, 3, authorMeta);
        ivCommentAvatar.setOnClickListener(onAuthorClick);
        tvCommentAuthor.setOnClickListener(onAuthorClick);
        itemView.setOnClickListener(new CommentClickListener(this, comment, 0));
        tvCommentContent.setOnClickListener(new CommentClickListener(this, comment, 1));
        tvCommentReply.setOnClickListener(new CommentClickListener(this, comment, 2));
        tvCommentLike.setOnClickListener(new CommentClickListener(this, comment, 3));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        AppRowViewHolder holder = new AppRowViewHolder(view);
        // onBindViewHolder relies on this mapping; actionView is the tvCommentLevel view, which
        // shows the badge name.
        holder.avatarView = view.findViewById(R.id.ivCommentAvatar);
        holder.titleView = view.findViewById(R.id.tvCommentAuthor);
        holder.metaView = view.findViewById(R.id.tvCommentTime);
        holder.contentView = view.findViewById(R.id.tvCommentContent);
        holder.previewView = view.findViewById(R.id.tvCommentLike);
        holder.dateView = view.findViewById(R.id.tvCommentReply);
        holder.badgeView = view.findViewById(R.id.tvReplyToggle);
        holder.actionView = view.findViewById(R.id.tvCommentLevel);
        TextView tvReply = view.findViewById(R.id.tvCommentReport);
        return holder;
    }

    /**
     * Appends the comment. Then, only if its id is expanded, it appends each direct reply in
     * stored order, marks it in collapsedIds and recurses, so deeper expanded replies follow their
     * parent. Root 1 expanded with replies 2 and 3, and 2 expanded with reply 4, yields rows 1, 2,
     * 4, 3.
     */
    public final void addComment(CommunityComment comment) {
        visibleComments.add(comment);
        if (expandedIds.contains(comment.getId())) {
            List<CommunityComment> children = childrenByParent.get(comment.getId());
            if (children != null) {
                Iterator<CommunityComment> iterator = children.iterator();
                while (iterator.hasNext()) {
                    CommunityComment child = iterator.next();
                    collapsedIds.add(child.getId());
                    addComment(child);
                }
            }
        }
    }

    /**
     * Removes the id and every descendant id from expandedIds; visibleComments changes only at the
     * next rebuild.
     */
    public final void collapseChildren(int parentId) {
        expandedIds.remove(parentId);
        List<CommunityComment> children = childrenByParent.get(parentId);
        if (children != null) {
            Iterator<CommunityComment> iterator = children.iterator();
            while (iterator.hasNext()) {
                collapseChildren(iterator.next().getId());
            }
        }
    }

    /**
     * Records the depth clamped at 0. The comment is listed as a root only when isRoot is set and
     * parentId is null, or under parentId when one is given. It then recurses into the replies
     * with this id as parent and depth plus one. A linear scan skips duplicate ids, so the earlier
     * object stays listed while depthById takes the newer depth.
     */
    public final void indexComment(CommunityComment comment, Integer parentId, int depth, boolean isRoot) {
        depthById.put(comment.getId(), Math.max(depth, 0));
        if (isRoot && parentId == null) {
            int commentId = comment.getId();
            boolean exists = false;
            Iterator<CommunityComment> existingRoots = rootComments.iterator();
            while (existingRoots.hasNext()) {
                CommunityComment existing = existingRoots.next();
                if (existing.getId() == commentId) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                rootComments.add(comment);
                Log.d("PostCommentsDebug", "root add id=" + comment.getId() + " content=" + abbreviate(comment.getContent()));
            }
        }
        if (parentId != null) {
            List<CommunityComment> children = childrenByParent.get(parentId);
            if (children == null) {
                children = new ArrayList<>();
                childrenByParent.put(parentId, children);
            }
            int commentId = comment.getId();
            boolean exists = false;
            Iterator<CommunityComment> existingChildren = children.iterator();
            while (existingChildren.hasNext()) {
                CommunityComment existing = existingChildren.next();
                if (existing.getId() == commentId) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                children.add(comment);
                Log.d("PostCommentsDebug", "child add parent=" + parentId
                        + " id=" + comment.getId()
                        + " depth=" + depth
                        + " content=" + abbreviate(comment.getContent()));
            }
        }
        if (comment.getReplies() != null) {
            Iterator<CommunityComment> nestedReplies = comment.getReplies().iterator();
            while (nestedReplies.hasNext()) {
                CommunityComment child = nestedReplies.next();
                indexComment(child, comment.getId(), depth + 1, false);
            }
        }
    }

    /**
     * An id with no entry in childrenByParent counts 0; the subtree is walked on every call, once
     * per bound row.
     */
    public final int countDescendants(int parentId) {
        List<CommunityComment> children = childrenByParent.get(parentId);
        if (children == null) {
            return 0;
        }
        int total = children.size();
        Iterator<CommunityComment> iterator = children.iterator();
        while (iterator.hasNext()) {
            total += countDescendants(iterator.next().getId());
        }
        return total;
    }

    /**
     * Debug text of id, parent, depth and abbreviated content, using the same depth fallback as
     * binding; a null or empty list gives "[]".
     */
    public final String describeComments(List<CommunityComment> comments) {
        if (comments == null || comments.isEmpty()) {
            return "[]";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < comments.size(); i++) {
            CommunityComment comment = comments.get(i);
            if (i > 0) {
                builder.append(", ");
            }
            builder.append("{id=").append(comment.getId())
                    .append(",p=").append(comment.getParentId())
                    .append(",d=").append(depthById.get(comment.getId()) == null ? (comment.getParentId() == null ? 0 : 1) : depthById.get(comment.getId()))
                    .append(",txt=").append(abbreviate(comment.getContent()))
                    .append("}");
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: density 1.5 and 3dp give 4.5 +
     * 0.5, so 5.
     */
    public final int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public final void dumpDebugState(String stage) {
        Log.d("PostCommentsDebug", "==== " + stage + " ====");
        Log.d("PostCommentsDebug", "roots=" + describeComments(rootComments));
        // HashMap iteration order is unspecified, so parents are logged in no set order.
        for (Map.Entry<Integer, List<CommunityComment>> entry : childrenByParent.entrySet()) {
            Log.d("PostCommentsDebug", "children parent=" + entry.getKey() + " -> " + describeComments(entry.getValue()));
        }
        Log.d("PostCommentsDebug", "expandedIds=" + expandedIds);
        logVisibleComments(stage);
    }

    public final void logVisibleComments(String stage) {
        Log.d("PostCommentsDebug", "visible " + stage + " count=" + visibleComments.size() + " list=" + describeComments(visibleComments));
    }

    /**
     * Marks the id and every descendant as expanded, so the next rebuild shows the whole subtree.
     */
    public final void expandChildren(int parentId) {
        expandedIds.add(parentId);
        List<CommunityComment> children = childrenByParent.get(parentId);
        if (children != null) {
            Iterator<CommunityComment> iterator = children.iterator();
            while (iterator.hasNext()) {
                expandChildren(iterator.next().getId());
            }
        }
    }

    /**
     * Both collections are emptied first, so marks from an earlier pass cannot hide toggles; roots
     * keep the order indexComment gave them.
     */
    public final void rebuildVisibleComments() {
        visibleComments.clear();
        collapsedIds.clear();
        Iterator<CommunityComment> iterator = rootComments.iterator();
        while (iterator.hasNext()) {
            addComment(iterator.next());
        }
        logVisibleComments("rebuildVisibleComments");
    }

    /**
     * Null gives an empty string. Line breaks become spaces, and a 30 character text becomes its
     * first 24 characters plus "...".
     */
    public static String abbreviate(String text) {
        if (text == null) {
            return "";
        }
        String normalized = text.replace("\n", " ").replace("\r", " ");
        if (normalized.length() <= 24) {
            return normalized;
        }
        return normalized.substring(0, 24) + "...";
    }
}
