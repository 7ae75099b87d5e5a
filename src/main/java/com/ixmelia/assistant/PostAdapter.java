/*
 * Adapts a list of CommunityPost items to cards built entirely in code. setItems copies the list
 * and rebinds everything. onCreateViewHolder builds one card layout per holder and stores its
 * three text views in a ListItemViewHolder. onBindViewHolder fills those views from the post at
 * the position, gives the card a new rounded background and attaches a click listener that carries
 * that post.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cards.CardPalette;

import java.util.ArrayList;
import java.util.List;

/**
 * Post cards of the Posts tab, two to a row. A card shows the title with its markup, the author
 * and the like and comment counts on the post's card colour; a tap opens the post
 * (DispatchingClickListener case 11, which reads listener.presenter).
 */
public final class PostAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final DetailBarCallback listener;
    /**
     * The adapter's own copy: setItems replaces its contents, so later changes to the caller's
     * list are not seen.
     */
    public final ArrayList<CommunityPost> items = new ArrayList<>();

    public PostAdapter(Context context, DetailBarCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void setItems(List items) {
        // A null list clears the cards.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // A full refresh, since the whole list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(14), dp(14), dp(14), dp(12));
        card.setMinimumHeight(dp(150));
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(6), dp(6), dp(6), dp(6));
        card.setLayoutParams(params);
        // The holder's view fields are assigned here rather than in its constructor, so every
        // holder this adapter makes has all three set.
        ListItemViewHolder holder = new ListItemViewHolder(card);
        holder.titleView = new TextView(context);
        holder.titleView.setTextSize(16f);
        holder.titleView.setTextColor(Color.parseColor("#262930"));
        holder.titleView.setMaxLines(4);
        holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero height with weight 1 gives the title all spare height, so the author and counts sit
        // at the bottom of a card at least 150 dp tall.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        card.addView(holder.titleView, titleParams);
        holder.subtitleView = new TextView(context);
        holder.subtitleView.setTextSize(12f);
        holder.subtitleView.setTextColor(context.getColor(R.color.post_text_soft));
        holder.subtitleView.setSingleLine(true);
        holder.subtitleView.setPadding(0, dp(8), 0, 0);
        card.addView(holder.subtitleView);
        holder.countView = new TextView(context);
        holder.countView.setTextSize(12f);
        holder.countView.setTextColor(context.getColor(R.color.post_text_soft));
        holder.countView.setPadding(0, dp(4), 0, 0);
        card.addView(holder.countView);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ListItemViewHolder holder = (ListItemViewHolder) viewHolder;
        CommunityPost post = items.get(position);
        // A new drawable per bind, so recycled cards take the current post's colour.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(CardPalette.colorOf(post.getCoverColor()));
        bg.setCornerRadius(dp(20));
        holder.itemView.setBackground(bg);
        // SpanStyler.highlight turns the title's markup into styled text.
        holder.titleView.setText(SpanStyler.highlight(post.getTitle()));
        CommunityAuthor author = post.getAuthor();
        // A missing author or an empty nickname shows "用户".
        String name = author == null || TextUtils.isEmpty(author.getNickname()) ? "用户" : author.getNickname();
        holder.subtitleView.setText(name);
        // A post with 3 likes and 5 comments reads "♡ 3  ·  评论 5".
        holder.countView.setText("♡ " + post.getLikeCount() + "  ·  评论 " + post.getCommentCount());
        // A new listener at each bind, so a recycled card opens the post it now shows.
        holder.itemView.setOnClickListener(new DispatchingClickListener(this, 11, post));
    }

    public final int dp(int value) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
