/*
 * Holds the views of one purchased-app row, all found once in the constructor. The action button's
 * listener is set there too and looks up the row's current position each time it is clicked.
 * formatSize turns a byte count into a short size label.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One row of the purchased-apps list (item_purchased_app). The action button ("查看") hands the
 * row's app to the adapter's click listener.
 */
public final class PurchasedAppViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final PurchasedAppAdapter adapter;
    public final ImageView iconView;
    public final TextView nameView;
    public final TextView versionView;
    public final TextView sizeView;
    public final Button actionButton;
    public final ProgressBar progressBar;
    public final TextView progressText;

    public PurchasedAppViewHolder(PurchasedAppAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.iconView = (ImageView) view.findViewById(R.id.ivIcon);
        this.nameView = (TextView) view.findViewById(R.id.tvName);
        this.versionView = (TextView) view.findViewById(R.id.tvVersion);
        this.sizeView = (TextView) view.findViewById(R.id.tvSize);
        this.actionButton = (Button) view.findViewById(R.id.btnAction);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        this.progressText = (TextView) view.findViewById(R.id.tvProgress);
        // Set once per holder, so the app is read from the adapter at click time, not fixed when
        // the row was bound.
        this.actionButton.setOnClickListener(v -> {
            int position = getBindingAdapterPosition();
            // A row mid-removal has no position, and with no click listener set the tap is
            // ignored.
            if (position != androidx.recyclerview.widget.RecyclerView.NO_POSITION && adapter.clickListener != null) {
                adapter.clickListener.onPurchasedAppClick(adapter.apps.get(position));
            }
        });
    }

    /** 1024-based units: 1536 gives "1.5 KB". */
    public static String formatSize(long bytes) {
        // Below 1024 the count is shown whole: 512 gives "512 B".
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format("%.1f KB", bytes / 1024.0);
        // 3145728 bytes is 3 × 1024 × 1024 and gives "3.0 MB"; larger sizes stay in MB.
        return String.format("%.1f MB", bytes / (1024.0 * 1024));
    }
}
