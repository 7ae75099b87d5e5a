/*
 * Glide listener for a watch item's preview image that reports the result to the adapter through
 * setPreviewState: true on success, false on failure. Holders are recycled, so each callback first
 * checks that the image view's tag still equals the tag captured when the load began. A late
 * result for an item that has since scrolled away is ignored.
 */
package com.ixmelia.assistant;

import android.text.TextUtils;

public final class ImageLoadListener implements com.bumptech.glide.request.RequestListener {
    /**
     * Compared with String.valueOf of the view tag, which is never null, so a null expectedTag
     * never matches.
     */
    public final String expectedTag;
    public final WatchContentViewHolder holder;
    public final WatchDeviceContentAdapter host;

    public ImageLoadListener(WatchDeviceContentAdapter watchDeviceContentAdapter, String str, WatchContentViewHolder watchViewHolder) {
        this.host = watchDeviceContentAdapter;
        this.expectedTag = str;
        this.holder = watchViewHolder;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        WatchContentViewHolder watchViewHolder = this.holder;
        if (TextUtils.equals(this.expectedTag, String.valueOf(watchViewHolder.previewImage.getTag()))) {
            WatchDeviceContentAdapter watchDeviceContentAdapter = this.host;
            watchDeviceContentAdapter.setPreviewState(watchViewHolder, true);
        }
        // false lets Glide put the resource into the target as usual.
        return false;
    }

    @Override
    public final boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
        WatchContentViewHolder watchViewHolder = this.holder;
        if (!TextUtils.equals(this.expectedTag, String.valueOf(watchViewHolder.previewImage.getTag()))) {
            // Returning false lets Glide run its default failure handling on the target.
            return false;
        }
        this.host.setPreviewState(watchViewHolder, false);
        return false;
    }
}
