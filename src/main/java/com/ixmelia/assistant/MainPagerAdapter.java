package com.ixmelia.assistant;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * The home pager's six pages, in the order of the nav pills: posts, store, gadg (watch),
 * operation (messages), download, profile.
 */
public final class MainPagerAdapter extends FragmentStateAdapter {

    public MainPagerAdapter(MainActivity activity) {
        super(activity);
    }

    @Override
    public final Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new PostsFragment();
            case 1:
                return new AppStoreFragment();
            case 2:
                return new GadgetFragment();
            case 3:
                return new MessageFragment();
            case 4:
                return new DownloadFragment();
            default:
                return new ProfileFragment();
        }
    }

    @Override
    public final int getItemCount() {
        return 6;
    }
}
