/*
 * Applies system insets for MainActivity. The root view takes the left, top and right insets as
 * padding, while the bottom inset becomes margins on the floating navigation views. The bottom
 * lift is capped at dpToPx(8), so a tall bottom inset does not push the bar far up. The pager
 * keeps a zero bottom margin. Insets are returned unchanged, so child views still receive them.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class MainTabController implements androidx.core.view.OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public MainTabController(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat windowInsets) {
        boolean skipLoginOnce = MainActivity.skipLoginOnce;
        androidx.core.graphics.Insets systemInsets = windowInsets.getInsets(519);
        int left = systemInsets.left;
        int bottom = systemInsets.bottom;
        // Bottom padding is 0 because the bottom inset is handled by the margins below.
        view.setPadding(left, systemInsets.top, systemInsets.right, 0);
        MainActivity mainActivity = this.activity;
        View shellView = mainActivity.findViewById(R.id.bottomNavShell);
        if (shellView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) shellView.getLayoutParams();
            // Example: a bottom inset of 63 with dpToPx(8) = 24 and dpToPx(14) = 42 gives a shell
            // margin of 24 + 42 = 66 and a navigation margin of 24; with no inset they are 42 and
            // 0.
            layoutParams.bottomMargin = Math.min(bottom, mainActivity.dpToPx(8)) + mainActivity.dpToPx(14);
            shellView.setLayoutParams(layoutParams);
        }
        View navigationView = mainActivity.findViewById(R.id.liquidBottomNavigation);
        if (navigationView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) navigationView.getLayoutParams();
            layoutParams.bottomMargin = Math.min(bottom, mainActivity.dpToPx(8));
            navigationView.setLayoutParams(layoutParams);
        }
        View viewPager2 = mainActivity.viewPager;
        if (viewPager2 == null) {
            viewPager2 = (ViewPager2) mainActivity.findViewById(R.id.viewPager);
        }
        if (viewPager2 != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewPager2.getLayoutParams();
            layoutParams.bottomMargin = 0;
            viewPager2.setLayoutParams(layoutParams);
        }
        BottomNavigationView bottomNavigationView = (BottomNavigationView) mainActivity.findViewById(R.id.bottomNavigation);
        if (bottomNavigationView != null) {
            bottomNavigationView.setPadding(bottomNavigationView.getPaddingLeft(), 0, bottomNavigationView.getPaddingRight(), 0);
        }
        return windowInsets;
    }
}
