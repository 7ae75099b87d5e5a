/*
 * Receives the code and name of the device a user picked.
 */
package com.ixmelia.assistant;

public interface DeviceSelectionCallback {
    void onDeviceSelected(String code, String name);
}
