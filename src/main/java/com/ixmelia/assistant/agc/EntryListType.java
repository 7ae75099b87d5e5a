/*
 * TypeToken naming List<HuaweiAgcProfileStore.Entry> for Gson deserialization.
 */
package com.ixmelia.assistant.agc;

import java.util.List;

import com.google.gson.reflect.TypeToken;

/**
 * Subclassing keeps the generic argument available at runtime, so Gson builds Entry objects rather
 * than generic maps.
 */
class EntryListType extends TypeToken<List<HuaweiAgcProfileStore.Entry>> {

    public EntryListType() {
    }
}
