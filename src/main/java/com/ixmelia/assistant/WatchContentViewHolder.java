/*
 * Holds the views of one row in the watch device content list.
 * WatchDeviceContentAdapter.onCreateViewHolder looks them up once, so binding needs no further
 * lookups. The constructor takes them in the order preview, text block, name, status, details,
 * extra, drag handle.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class WatchContentViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    /**
     * Its left margin is moved by the adapter's setPreviewState to indent the text beside a shown
     * preview.
     */
    public final LinearLayout textBlock;
    public final ImageView previewImage;
    public final TextView nameView;
    public final TextView statusView;
    public final TextView detailsView;
    public final TextView extraView;
    /**
     * A TextView; the adapter puts the row's click listener on it as well.
     */
    public final TextView dragHandle;

    public WatchContentViewHolder(View view, ImageView imageView, LinearLayout linearLayout, TextView textView,
                                  TextView textView2, TextView textView3, TextView textView4, TextView textView5) {
        super(view);
        this.previewImage = imageView;
        this.textBlock = linearLayout;
        this.nameView = textView;
        this.statusView = textView2;
        this.detailsView = textView3;
        this.extraView = textView4;
        this.dragHandle = textView5;
    }
}
