/*
 * Holds the three text views of one package row; the fields start null and are assigned after
 * construction.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.TextView;

public final class PackageViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView subtitleText;
    public TextView detailText;

    public PackageViewHolder(View view) {
        super(view);
    }
}
