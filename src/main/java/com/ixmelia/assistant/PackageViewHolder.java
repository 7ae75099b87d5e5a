package com.ixmelia.assistant;

import android.view.View;
import android.widget.TextView;

/**
 * The text views are not looked up here and stay null until assigned.
 */
public final class PackageViewHolder extends g4.k1_2 {
    public TextView titleText;
    public TextView subtitleText;
    public TextView detailText;

    public PackageViewHolder(View view) {
        super(view);
    }
}
