/*
 * Gson type token carrying List<AppInfo>, which a class literal cannot express.
 */
package com.ixmelia.assistant;

import java.util.List;

class AppInfoListTypeToken extends com.google.gson.reflect.TypeToken<List<AppInfo>> {
}
