/*
 * Captures the generic type List<LocalWatchFacePackage> so Gson can deserialize JSON arrays into
 * it.
 */
package com.ixmelia.assistant;

import java.util.List;

import com.google.gson.reflect.TypeToken;

class LocalWatchFaceListType extends TypeToken<List<LocalWatchFacePackage>> {
    public LocalWatchFaceListType() {
    }
}
