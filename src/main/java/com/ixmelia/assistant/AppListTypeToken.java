/*
 * Gson type token capturing the generic type List<AppInfo> at runtime.
 */
package com.ixmelia.assistant;

import java.util.List;

class AppListTypeToken extends com.google.gson.reflect.TypeToken<List<AppInfo>> {
    public AppListTypeToken() {}
}
