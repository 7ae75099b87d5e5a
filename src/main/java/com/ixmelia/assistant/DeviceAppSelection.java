/*
 * Holds one purchased app paired with a device, plus enabled and visible flags.
 */
package com.ixmelia.assistant;

public final class DeviceAppSelection {
    public PurchasedApp app;
    public boolean enabled;
    public boolean visible;
    public Device device;
}
