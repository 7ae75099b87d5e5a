/*
 * Gson type token that keeps the List<PurchasedApp> element type for deserializing JSON arrays.
 */
package com.ixmelia.assistant;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class PurchasedAppListToken extends TypeToken<List<PurchasedApp>> {
    public PurchasedAppListToken() {
    }
}
