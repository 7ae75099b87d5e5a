/*
 * Holds a list row's title, subtitle and status text views and its container. The constructor
 * leaves all four unset, so the creator must assign them.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class AppItemViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView subtitleText;
    public TextView statusText;
    public LinearLayout container;
    
    public AppItemViewHolder(View view) {
        super(view);
    }
}
