/*
 * Holds the views of one message-style list row for a RecyclerView; the constructor sets no
 * fields, so each stays null until assigned.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class AppRowViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public ImageView avatarView;
    public TextView badgeView, actionView;
    public TextView contentView, dateView, metaView, previewView, titleView;

    public AppRowViewHolder(View view) {
        super(view);
    }
}
