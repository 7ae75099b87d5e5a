package com.ixmelia.assistant;

import java.util.List;

/** Type token for a list of watch faces. */
class WatchFaceListType extends com.google.gson.reflect.TypeToken<List<WatchFaceInfo>> {
    /**
     * Subclassing records List<WatchFaceInfo> as the generic superclass, which can be read at
     * runtime.
     */
    public WatchFaceListType() {}
}
