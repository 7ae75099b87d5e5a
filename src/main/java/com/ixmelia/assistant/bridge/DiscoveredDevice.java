/*
 * Immutable pair of a Bluetooth address and the name listed for it among the pairing candidates.
 */
package com.ixmelia.assistant.bridge;

public final class DiscoveredDevice {
    public final String address;
    public final String displayName;

    public DiscoveredDevice(String str, String str2) {
        this.address = str;
        this.displayName = str2;
    }
}
