/*
 * Reapplies the selection look to a container and its two TextViews by computing one flag and
 * passing it, with the host, to Utils.bindSelectionState. The set is read only when run()
 * executes, so it reflects changes made after construction.
 */
package com.ixmelia.assistant;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashSet;

import androidx.appcompat.app.AppCompatActivity;
import util.Utils;

public final class SelectionUpdateRunnable implements Runnable {

    public final LinearLayout container;
    public final TextView primaryText;
    public final TextView secondaryText;
    public final boolean singleSelect;
    public final LinkedHashSet selectedItems;
    public final AppCompatActivity host;
    public final String selectedKey;

    public SelectionUpdateRunnable(AppCompatActivity host, LinearLayout container, TextView primaryText,
                          TextView secondaryText, boolean singleSelect,
                          LinkedHashSet selectedItems, String selectedKey) {
        super();
        this.host = host;
        this.container = container;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.singleSelect = singleSelect;
        this.selectedItems = selectedItems;
        this.selectedKey = selectedKey;
    }

    @Override
    public final void run() {
        // In single-select mode this counts as selected only while the set is empty; otherwise
        // membership decides, e.g. set {"a","b"} with key "b" gives true and key "c" gives false.
        boolean selected = singleSelect
                ? selectedItems.isEmpty()
                : selectedItems.contains(selectedKey);
        Utils.bindSelectionState(host, container, primaryText, secondaryText, selected, true);
    }

}
