package com.ixmelia.assistant.bridge;

import com.ixmelia.assistant.DeviceModel;

import java.util.List;

/**
 * Subclassed so the type argument List<DeviceModel> is fixed in the class signature.
 */
class DeviceModelListType extends o7.a_2<List<DeviceModel>> {
    public DeviceModelListType() {
    }
}
