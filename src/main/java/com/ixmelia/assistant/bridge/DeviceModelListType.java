/*
 * Gson type token that carries the generic type List<DeviceModel> so JSON can be read into that
 * list type.
 */
package com.ixmelia.assistant.bridge;

import com.ixmelia.assistant.DeviceModel;

import java.util.List;

class DeviceModelListType extends com.google.gson.reflect.TypeToken<List<DeviceModel>> {
    public DeviceModelListType() {
    }
}
