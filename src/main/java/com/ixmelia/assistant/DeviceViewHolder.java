/*
 * Holds the views of one device row in a RecyclerView list, looked up once when the holder is
 * built. It gives the row's four action buttons a flat, compact look. A static helper plays a
 * brief shrink on a tapped view.
 */
package com.ixmelia.assistant;

public final class DeviceViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final android.widget.ImageView icon;
    public final android.widget.TextView name;
    public final android.widget.TextView model;
    public final android.widget.TextView uid;
    public final android.widget.TextView defaultTag;
    public final android.widget.Button renameButton;
    public final android.widget.Button editModelButton;
    public final android.widget.Button setDefaultButton;
    public final android.widget.Button unbindButton;
    /**
     * Kept so row actions can reach the owning adapter.
     */
    public final DeviceListAdapter adapter;

    public DeviceViewHolder(DeviceListAdapter ad, android.view.View view) {
        super(view);
        this.adapter = ad;
        icon = view.findViewById(R.id.ivDeviceIcon);
        name = view.findViewById(R.id.tvDeviceName);
        model = view.findViewById(R.id.tvDeviceModel);
        uid = view.findViewById(R.id.tvDeviceUid);
        defaultTag = view.findViewById(R.id.tvDefaultTag);
        renameButton = view.findViewById(R.id.btnRename);
        editModelButton = view.findViewById(R.id.btnEditModel);
        setDefaultButton = view.findViewById(R.id.btnSetDefault);
        unbindButton = view.findViewById(R.id.btnUnbind);

        /* Uniform the button look: strip the stateListAnimator,
         * backgroundTintList and font padding. */
        styleButton(renameButton);
        styleButton(editModelButton);
        styleButton(setDefaultButton);
        styleButton(unbindButton);
    }

    /**
     * Static so other rows and screens can reuse it. The null check lets a layout without one of
     * the button ids pass, since findViewById then returns null.
     */
    public static void styleButton(android.widget.Button b) {
        if (b == null) return;
        b.setIncludeFontPadding(false);
        b.setGravity(android.view.Gravity.CENTER);
        // Zero minimums let the button shrink to its text instead of keeping the platform's
        // default minimum size.
        b.setMinHeight(0);
        b.setMinWidth(0);
        /* Drop the background tint list. */
        b.setBackgroundTintList(null);
        /* Drop the press/focus animator. */
        b.setStateListAnimator(null);
    }

    /* Plays a short 0.97x/70ms press feedback on the view. */
    public static void animatePress(android.view.View v) {
        // Null views are ignored. Because scale animates to an absolute 0.97, a second tap during
        // a running press does not shrink the view any further.
        if (v == null) return;
        // Only the shrink runs here; ViewRunnable with kind 2 runs when it ends.
        v.animate()
                .scaleX(0.97f).scaleY(0.97f)
                .setDuration(70)
                .withEndAction(new ViewRunnable(v, 2))
                .start();
    }
}
