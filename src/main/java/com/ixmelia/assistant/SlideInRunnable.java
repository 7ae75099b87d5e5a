package com.ixmelia.assistant;

import android.view.View;

public final class SlideInRunnable implements Runnable {

    public final PostDetailActivity pageContainer;
    public final float offsetX;

    public SlideInRunnable(PostDetailActivity pageContainer, float offsetX) {
        super();
        this.pageContainer = pageContainer;
        this.offsetX = offsetX;
    }

    @Override
    public final void run() {
        PostDetailActivity host = pageContainer;
        host.showCardPage();
        // Page 0 slides in the text card and any other page the cover. showCardPage runs first, so
        // the view animates with its new content.
        View next = host.currentPage == 0 ? host.textCardLayout : host.coverView;
        next.setTranslationX(offsetX);
        next.setAlpha(0.0f);
        // The view starts offsetX away and fully transparent, then moves to 0 and full opacity
        // over 190 ms.
        next.animate().translationX(0.0f).alpha(1.0f).setDuration(190L).start();
    }

}
