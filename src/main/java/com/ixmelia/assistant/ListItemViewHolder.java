/*
 * Holds one RecyclerView row view plus eleven public view references. The constructor leaves all
 * of them null, so they stay null until code outside assigns them.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ListItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView detailView;
    public TextView priceView;
    public TextView footerView;
    public TextView extraView;
    public TextView badgeView;
    public ImageView iconView;
    public TextView timeView;
    public TextView countView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView statusView;

    public ListItemViewHolder(View view) {
        super(view);
    }
}
