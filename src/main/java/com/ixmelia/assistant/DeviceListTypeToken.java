/*
 * Subclassed so that Gson can recover the generic type List<Device> at runtime.
 */
package com.ixmelia.assistant;

import java.util.List;

class DeviceListTypeToken extends com.google.gson.reflect.TypeToken<List<Device>> {
    public DeviceListTypeToken() {}
}
