/*
 * Receives the featured item for the store header and stores it on the fragment. Kind 0 handles
 * the featured app, and any other kind the featured watch face. A failure message clears the
 * stored item. In both cases the header is redrawn only when the fragment's current mode matches
 * that item, so the other mode's header stays unchanged.
 */
package com.ixmelia.assistant;

public final class SelectionCallback implements ResultCallback {
    public final int kind;
    public final AppStoreFragment fragment;

    public SelectionCallback(AppStoreFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onMessage(String message) {
        switch (kind) {
            case 0: {
                AppStoreFragment frag = fragment;
                // The callback may arrive after the fragment is detached or its view is gone. In
                // that case nothing is stored or redrawn.
                if (frag.isAdded() && frag.rootView != null) {
                    frag.featuredApp = null;
                    if ("app".equals(frag.mode)) {
                        frag.updateHeader();
                    }
                }
                return;
            }
            default: {
                AppStoreFragment frag = fragment;
                if (frag.isAdded() && frag.rootView != null) {
                    frag.featuredWatchFace = null;
                    if ("watch_face".equals(frag.mode)) {
                        frag.updateHeader();
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void onResult(Object result) {
        switch (kind) {
            case 0: {
                // A null result is stored as is, which clears the item just as a failure does.
                FeaturedApp item = (FeaturedApp) result;
                AppStoreFragment frag = fragment;
                if (frag.isAdded() && frag.rootView != null) {
                    frag.featuredApp = item;
                    if ("app".equals(frag.mode)) {
                        frag.updateHeader();
                    }
                }
                return;
            }
            default: {
                WatchFaceInfo item = (WatchFaceInfo) result;
                AppStoreFragment frag = fragment;
                if (frag.isAdded() && frag.rootView != null) {
                    frag.featuredWatchFace = item;
                    if ("watch_face".equals(frag.mode)) {
                        frag.updateHeader();
                    }
                }
                return;
            }
        }
    }
}
