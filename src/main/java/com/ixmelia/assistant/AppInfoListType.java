/*
 * Captures the generic type List<AppInfo> as a Gson TypeToken for deserializing lists.
 */
package com.ixmelia.assistant;

import java.util.List;

class AppInfoListType extends com.google.gson.reflect.TypeToken<List<AppInfo>> {
    public AppInfoListType() {}
}
