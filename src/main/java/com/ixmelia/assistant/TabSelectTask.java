/*
 * Selects a main tab. invoke animates the spring owner to the tab index, then maps that index
 * through indices to a page number and asks MainActivity to show that page.
 */
package com.ixmelia.assistant;

import kotlin.jvm.functions.Function0;

public final class TabSelectTask implements Function0<Object> {
    public final SpringValueHolder owner;
    public final int index;
    public final PointerController holder;
    /**
     * Maps tab position to page and must cover index: with indices {0, 2, 3} and index 1, page 2
     * is selected.
     */
    public final int[] indices;

    public TabSelectTask(SpringValueHolder pointerState, int i, PointerController pointerController, int[] iArr) {
        this.owner = pointerState;
        this.index = i;
        this.holder = pointerController;
        this.indices = iArr;
    }

    @Override
    public final Object invoke() {
        int index = this.index;
        this.owner.animateTo(index);
        // The MainTabController is reached through the holder's menuDrawableIds field, so that
        // field must hold one or the cast fails.
        MainTabController mainTabController = (MainTabController) this.holder.menuDrawableIds;
        int page = this.indices[index];
        MainActivity activity = mainTabController.activity;
        activity.selectPage(page);
        return Boolean.TRUE;
    }
}
