/*
 * Page-change callback for ViewPager2 whose behaviour depends on kind. Kind 0 keeps a
 * MainActivity's selected tab and bottom navigation in step with the shown page. Kind 1 ignores
 * every event. Kind 2 fans each event out to a list of callbacks. The no-argument constructor
 * builds a kind 2 instance with an empty list, and callers add to that list through the payload
 * field.
 */
package com.ixmelia.assistant;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * The payload type depends on kind: a MainActivity for 0, ViewPager2's FragmentMaxLifecycleEnforcer for 1, and a list of callbacks
 * for 2. A mismatch fails at the first cast.
 */
public final class MainPageChangeListener extends ViewPager2.OnPageChangeCallback {
    /**
     * Scroll callbacks act only for kind 2, but onPageSelected's default branch treats every kind
     * other than 0 and 1 as a callback list, so a non-list payload there fails the cast.
     */
    public final int kind;
    public final Object payload;
    // Kind 2 forwards every event to the callbacks held in payload.
    public MainPageChangeListener() {
        this.kind = 2;
        // The initial capacity is 3; the list grows if more callbacks are added.
        this.payload = new ArrayList(3);
    }
    /**
     * Nothing checks that payload matches kind; a mismatch surfaces as a ClassCastException on the
     * first event that casts it.
     */
    public MainPageChangeListener(int i, Object obj) {
        this.kind = i;
        this.payload = obj;
    }
    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public void onPageScrollStateChanged(int i) {
        switch (this.kind) {
            case 1:
                // ViewPager2 FragmentStateAdapter's internal lifecycle enforcer (updateFragmentMaxLifecycle(false));
                // the served viewpager2 registers its own, and the app never constructs kind 1.
                return;
            case 2:
                try {
                    ArrayList arrayList = (ArrayList) this.payload;
                    // Size is read once before the loop, and callbacks are invoked in list order.
                    int size = arrayList.size();
                    for (int i2 = 0; i2 < size; i2++) {
                        ((ViewPager2.OnPageChangeCallback) arrayList.get(i2)).onPageScrollStateChanged(i);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    // The original exception is kept as the cause so its stack trace stays
                    // available.
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            default:
                return;
        }
    }
    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public void onPageScrolled(int i, float f, int i2) {
        switch (this.kind) {
            case 2:
                try {
                    ArrayList arrayList = (ArrayList) this.payload;
                    int size = arrayList.size();
                    for (int i3 = 0; i3 < size; i3++) {
                        ((ViewPager2.OnPageChangeCallback) arrayList.get(i3)).onPageScrolled(i, f, i2);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            default:
                return;
        }
    }
    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public final void onPageSelected(int i) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.payload;
                // selectedTab is stored before updateNavSelection(true) runs. Page indices map to
                // menu items as follows: 0 posts, 1 store, 2 gadg, 3 operation, 4 download, 5
                // profile. For example, page 3 selects nav_operation.
                mainActivity.selectedTab = i;
                mainActivity.updateNavSelection(true);
                if (i == 0) {
                    mainActivity.bottomNavigation.setSelectedItemId(R.id.nav_posts);
                    return;
                } else if (i == 1) {
                    mainActivity.bottomNavigation.setSelectedItemId(R.id.nav_store);
                    return;
                } else if (i == 2) {
                    mainActivity.bottomNavigation.setSelectedItemId(R.id.nav_gadg);
                    return;
                } else if (i == 3) {
                    mainActivity.bottomNavigation.setSelectedItemId(R.id.nav_operation);
                    return;
                } else if (i == 4) {
                    mainActivity.bottomNavigation.setSelectedItemId(R.id.nav_download);
                    return;
                } else if (i != 5) {
                    return;
                } else {
                    mainActivity.bottomNavigation.setSelectedItemId(R.id.nav_profile);
                    return;
                }
            case 1:
                // ViewPager2 FragmentStateAdapter's internal lifecycle enforcer (updateFragmentMaxLifecycle(false));
                // the served viewpager2 registers its own, and the app never constructs kind 1.
                return;
            default:
                // Reached for kind 2 and for any kind other than 0 and 1.
                try {
                    ArrayList arrayList = (ArrayList) this.payload;
                    int size = arrayList.size();
                    for (int i2 = 0; i2 < size; i2++) {
                        ((ViewPager2.OnPageChangeCallback) arrayList.get(i2)).onPageSelected(i);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
        }
    }
}
