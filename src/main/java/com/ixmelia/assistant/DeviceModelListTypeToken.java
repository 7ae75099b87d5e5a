/*
 * Captures the List<DeviceModel> type, so Gson can turn a JSON array into device models.
 */
package com.ixmelia.assistant;

import java.util.List;

class DeviceModelListTypeToken extends com.google.gson.reflect.TypeToken<List<DeviceModel>> {
    public DeviceModelListTypeToken() {
    }
}
