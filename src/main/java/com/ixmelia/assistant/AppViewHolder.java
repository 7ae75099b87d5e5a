/*
 * Holds public references to the text and icon views of one list row; the constructor only hands
 * the row view to RecyclerView.ViewHolder and leaves every field null for its creator to assign.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class AppViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView actionView;
    public TextView detailView;
    public TextView errorView;
    public TextView progressView;
    public TextView subtitleView;
    public TextView statusView;
    public TextView titleView;
    public ImageView iconView;
    public TextView dateView;
    public TextView sizeView;
    public TextView extraView;

    public AppViewHolder(View view) {
        super(view);
    }
}
