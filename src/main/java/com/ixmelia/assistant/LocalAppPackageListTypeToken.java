/*
 * Gson type token carrying List<LocalAppPackage> for generic list deserialization.
 */
package com.ixmelia.assistant;

import java.util.List;

class LocalAppPackageListTypeToken extends com.google.gson.reflect.TypeToken<List<LocalAppPackage>> {
    public LocalAppPackageListTypeToken() {}
}
