/*
 * Glide listener that switches the featured area of an AppStoreFragment between the loaded image
 * and a fallback icon. On success the image and scrim are shown and the icon hidden; on failure
 * the reverse happens. Only featuredIcon is null-checked, so featuredImage and featuredScrim must
 * exist when a result arrives.
 */
package com.ixmelia.assistant;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ImageLoadCallback implements com.bumptech.glide.request.RequestListener<Drawable> {
    public final AppStoreFragment fragment;

    public ImageLoadCallback(AppStoreFragment appStoreFragment) {
        this.fragment = appStoreFragment;
    }

    @Override
    public final boolean onResourceReady(Drawable obj, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable)obj;
        AppStoreFragment appStoreFragment = this.fragment;
        appStoreFragment.featuredImage.setVisibility(View.VISIBLE);
        appStoreFragment.featuredScrim.setVisibility(View.VISIBLE);
        View view = appStoreFragment.featuredIcon;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // Returning false lets Glide continue and set the drawable on its target as usual.
        return false;
    }

    @Override
    public final boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
        AppStoreFragment appStoreFragment = this.fragment;
        appStoreFragment.featuredImage.setVisibility(View.GONE);
        appStoreFragment.featuredScrim.setVisibility(View.GONE);
        View view = appStoreFragment.featuredIcon;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        // Returning true marks the failure as handled, so Glide does not pass it on to the
        // target's own failure handling.
        return true;
    }
}
