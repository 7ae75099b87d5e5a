/*
 * Captures List<AppInfo> as a runtime Type for Gson deserialization.
 */
package com.ixmelia.assistant;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class AppInfoListType3 extends TypeToken<List<AppInfo>> {
}
