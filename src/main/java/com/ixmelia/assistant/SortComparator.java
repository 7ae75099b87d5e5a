package com.ixmelia.assistant;

import compare.CompareUtils;
import layout.TextLayoutItem;
import ranges.RangeItem;
import runtime.SortableItem;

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
                AuthInfo authInfo = (AuthInfo) obj;
                AuthInfo authInfo2 = (AuthInfo) obj2;
                int compare = Boolean.compare(authInfo2.current, authInfo.current);
                if (compare != 0) {
                    return compare;
                }
                int compare2 = Boolean.compare(authInfo2.license != null, authInfo.license != null);
                if (compare2 != 0) {
                    return compare2;
                }
                int compare3 = Boolean.compare(authInfo2.device != null && authInfo2.device.isDefault(), authInfo.device != null && authInfo.device.isDefault());
                if (compare3 != 0) {
                    return compare3;
                }
                String deviceName = (authInfo.device == null || authInfo.device.getDeviceName() == null) ? "" : authInfo.device.getDeviceName();
                String otherDeviceName = (authInfo2.device == null || authInfo2.device.getDeviceName() == null) ? "" : authInfo2.device.getDeviceName();
                return deviceName.compareToIgnoreCase(otherDeviceName);
            }
            case 1: {
                SortKeyItem sortKeyItem = (SortKeyItem) obj;
                SortKeyItem sortKeyItem2 = (SortKeyItem) obj2;
                return Integer.compare(sortKeyItem2.sortKey, sortKeyItem.sortKey);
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
            case 3: {
                SortableItem sortableItem = (SortableItem) obj;
                SortableItem sortableItem2 = (SortableItem) obj2;
                return CompareUtils.compare(sortableItem.key, sortableItem2.key);
            }
            case 4: {
                TextLayoutItem textLayoutItem = (TextLayoutItem) obj;
                TextLayoutItem textLayoutItem2 = (TextLayoutItem) obj2;
                float zIndex = textLayoutItem.layoutDelegate.measureDelegate.zIndex;
                float otherZIndex = textLayoutItem2.layoutDelegate.measureDelegate.zIndex;
                if (zIndex == otherZIndex) {
                    return CompareUtils.compare(textLayoutItem.placeOrder(), textLayoutItem2.placeOrder());
                }
                return Float.compare(zIndex, otherZIndex);
            }
            default: {
                RangeItem rangeItem = (RangeItem) obj;
                RangeItem rangeItem2 = (RangeItem) obj2;
                return (((Number) rangeItem.end).intValue() - ((Number) rangeItem.start).intValue()) - (((Number) rangeItem2.end).intValue() - ((Number) rangeItem2.start).intValue());
            }
        }
    }
}
