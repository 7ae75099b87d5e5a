package com.ixmelia.assistant;

import android.view.View;
import android.widget.TextView;

public final class MessageViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public TextView timeView;

    /**
     * Only the item view goes to the super constructor; the three text fields start null.
     */
    public MessageViewHolder(View view) {
        super(view);
    }
}
