package com.ixmelia.assistant;

import android.text.TextUtils;

/**
 * Results apply only if previewImage still carries expectedTag, so a recycled holder is not
 * updated by an older load.
 */
public final class ImageLoadListener implements q5.e_2 {
    public final String expectedTag;
    public final WatchContentViewHolder holder;
    public final WatchDeviceContentAdapter host;

    public ImageLoadListener(WatchDeviceContentAdapter watchDeviceContentAdapter, String str, WatchContentViewHolder watchViewHolder) {
        this.host = watchDeviceContentAdapter;
        this.expectedTag = str;
        this.holder = watchViewHolder;
    }

    @Override
    public final void a(Object resource) {
        WatchContentViewHolder watchViewHolder = this.holder;
        // String.valueOf turns a null tag into "null", so an expectedTag of "null" matches an
        // untagged view.
        if (TextUtils.equals(this.expectedTag, String.valueOf(watchViewHolder.previewImage.getTag()))) {
            WatchDeviceContentAdapter watchDeviceContentAdapter = this.host;
            watchDeviceContentAdapter.setPreviewState(watchViewHolder, true);
        }
    }

    @Override
    public final boolean b() {
        WatchContentViewHolder watchViewHolder = this.holder;
        if (!TextUtils.equals(this.expectedTag, String.valueOf(watchViewHolder.previewImage.getTag()))) {
            return false;
        }
        this.host.setPreviewState(watchViewHolder, false);
        // Returns false whether or not the tag matched.
        return false;
    }
}
