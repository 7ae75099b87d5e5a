/*
 * Tab listener for AppStoreFragment with two roles: variant 0 is the app/watch-face mode bar and
 * any other variant is the category bar. Mode tabs map position 0 to app and other positions to
 * watch_face, then pass the mode to switchMode, flagged true on reselect. Category tabs set the
 * fragment's category and, in app mode, clear the search and reload the list.
 */
package com.ixmelia.assistant;

import com.google.android.material.tabs.TabLayout;

public final class TabSelectListener implements TabLayout.OnTabSelectedListener {
    // Selects which of the shared behaviours this instance runs.
    public final int variant;
    public final AppStoreFragment fragment;

    public TabSelectListener(AppStoreFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tabEvent) {
        switch (this.variant) {
            case 0: {
                String mode = tabEvent.getPosition() != 0 ? "watch_face" : "app";
                this.fragment.switchMode(true, mode);
                return;
            }
            default:
                // Reselecting a category tab reloads with true only in app mode.
                if ("app".equals(this.fragment.mode)) {
                    this.fragment.loadApps(true);
                }
                return;
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tabEvent) {
        switch (this.variant) {
            case 0: {
                String mode = tabEvent.getPosition() == 0 ? "app" : "watch_face";
                this.fragment.switchMode(false, mode);
                return;
            }
            default: {
                AppStoreFragment appStoreFragment = this.fragment;
                int position = tabEvent.getPosition();
                String[] categoryKeys = AppStoreFragment.CATEGORY_KEYS;
                String category;
                // Two extra tabs follow the real categories: with 5 keys, position 5 is the hot
                // list, 6 is the new list, and anything past that gives null.
                if (position == categoryKeys.length) {
                    category = "__hot_apps__";
                } else if (position == categoryKeys.length + 1) {
                    category = "__new_apps__";
                } else {
                    category = position < categoryKeys.length ? categoryKeys[position] : null;
                }
                appStoreFragment.category = category;
                // The category is stored even in watch-face mode, but the search reset and reload
                // only happen in app mode.
                if ("watch_face".equals(appStoreFragment.mode)) {
                    return;
                }
                appStoreFragment.searchMode = false;
                appStoreFragment.keyword = null;
                appStoreFragment.searchInput.setText("");
                appStoreFragment.updateFilterLabels();
                CharSequence text = tabEvent.getText();
                appStoreFragment.updateListTitle(text != null ? text.toString() : null);
                appStoreFragment.loadApps(false);
                return;
            }
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tabEvent) {
    }
}
