package navigation;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;

/**
 * Item-selected listener of the (hidden) BottomNavigationView. Kind 4 is MainActivity's: it
 * accepts every selection, so the item MainPageChangeListener selects is shown as selected.
 */
public final class NavItemSelectedListener implements NavigationBarView.OnItemSelectedListener {
    public final int kind;

    public NavItemSelectedListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        switch (this.kind) {
            default:
                return true;
        }
    }
}
