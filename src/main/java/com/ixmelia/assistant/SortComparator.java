package com.ixmelia.assistant;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    // Selects which of the shared comparisons this instance performs.
    public final int variant;

    public SortComparator(int variant) {
        this.variant = variant;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.variant) {
            case 0: {
                DeviceAppSelection authInfo = (DeviceAppSelection) obj;
                DeviceAppSelection authInfo2 = (DeviceAppSelection) obj2;
                int compare = Boolean.compare(authInfo2.enabled, authInfo.enabled);
                if (compare != 0) {
                    return compare;
                }
                int compare2 = Boolean.compare(authInfo2.app != null, authInfo.app != null);
                if (compare2 != 0) {
                    return compare2;
                }
                int compare3 = Boolean.compare(authInfo2.device != null && authInfo2.device.isDefault(), authInfo.device != null && authInfo.device.isDefault());
                if (compare3 != 0) {
                    return compare3;
                }
                String deviceName = (authInfo.device == null || authInfo.device.getName() == null) ? "" : authInfo.device.getName();
                String otherDeviceName = (authInfo2.device == null || authInfo2.device.getName() == null) ? "" : authInfo2.device.getName();
                return deviceName.compareToIgnoreCase(otherDeviceName);
            }
            case 1: {
                MarkupRange sortKeyItem = (MarkupRange) obj;
                MarkupRange sortKeyItem2 = (MarkupRange) obj2;
                return Integer.compare(sortKeyItem2.end, sortKeyItem.end);
            }
            case 2: {
                byte[] bytes = (byte[]) obj;
                byte[] otherBytes = (byte[]) obj2;
                if (bytes.length != otherBytes.length) {
                    return bytes.length - otherBytes.length;
                }
                int index = 0;
                while (index < bytes.length) {
                    if (bytes[index] != otherBytes[index]) {
                        return bytes[index] - otherBytes[index];
                    }
                    index++;
                }
                return 0;
            }
            case 3:
                // Library role (Compose runtime: orders items by key with compareValues); no app code constructs it.
            case 4:
                // Library role (Compose UI LayoutNode z-index / place-order comparator); no app code constructs it.
            default:
                // Library role (Compose: orders ranges by their length, end - start); no app code constructs it.
                throw new UnsupportedOperationException("library comparator " + this.variant);
        }
    }
}
