package com.ixmelia.assistant;

import l8.a_2;

/**
 * Selects a tab: it animates the pointer to the tab position, then shows the page that indices
 * maps that position to.
 */
public final class TabSelectTask implements a_2 {
    public final PointerState owner;
    public final int index;
    public final PointerController holder;
    public final int[] indices;

    public TabSelectTask(PointerState pointerState, int i, PointerController pointerController, int[] iArr) {
        this.owner = pointerState;
        this.index = i;
        this.holder = pointerController;
        this.indices = iArr;
    }

    @Override
    public final Object a() {
        int index = this.index;
        this.owner.animateTo(index);
        MainTabController mainTabController = (MainTabController) this.holder.menuDrawableIds;
        // The index must lie within indices, or an ArrayIndexOutOfBoundsException is thrown.
        int page = this.indices[index];
        MainActivity activity = mainTabController.activity;
        boolean active = MainActivity.isActive;
        activity.selectPage(page);
        return Boolean.TRUE;
    }
}
