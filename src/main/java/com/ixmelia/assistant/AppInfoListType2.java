/*
 * Captures the generic type List<AppInfo> so Gson can deserialize JSON arrays into lists of
 * AppInfo.
 */
package com.ixmelia.assistant;

import java.util.List;

import com.google.gson.reflect.TypeToken;

class AppInfoListType2 extends TypeToken<List<AppInfo>> {
    public AppInfoListType2() {
    }
}
