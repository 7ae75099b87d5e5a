package com.ixmelia.assistant;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public Button actionButton;
    public Button cancelButton;
    public Button installButton;
    public Button openButton;

    public TextView caption;
    public ImageView icon;
    public TextView badge;
    public TextView detail;
    public TextView price;
    public TextView status;
    public TextView subtitle;
    public TextView title;

    /**
     * The constructor only passes the view up. Every field stays null until something assigns it.
     */
    public ItemViewHolder(View ui) {
        super(ui);
    }
}
