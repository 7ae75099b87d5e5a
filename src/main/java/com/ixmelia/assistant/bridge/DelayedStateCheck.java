/*
 * Runnable that re-issues one bridge request for a device address after a delay, but only while
 * that address's failure count still equals the value captured at construction. The kind chooses
 * the request: 0 asks for the app list, 1 and 2 both ask for status, and any other value asks for
 * the watchface list.
 */
package com.ixmelia.assistant.bridge;

public final class DelayedStateCheck implements Runnable {
    public final int kind;
    public final HuaweiNativeBridge target;
    public final String key;
    public final int expected;

    /**
     * The kind is the last argument, not the first; the third argument is the failure count
     * expected when the task runs.
     */
    public DelayedStateCheck(HuaweiNativeBridge bridge, String key, int expectedFailureCount, int i) {
        this.kind = i;
        this.target = bridge;
        this.key = key;
        this.expected = expectedFailureCount;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                HuaweiNativeBridge bridge = this.target;
                String address = this.key;
                int expected = this.expected;
                // If the count for the address has changed since this check was created, the run
                // does nothing and the stale retry is dropped; for example, a check built with
                // expected 2 sends its request only while getFailureCount still returns 2.
                if (bridge.getFailureCount(address) == expected) {
                    bridge.requestAppList(address);
                    return;
                }
                return;
            case 1:
                HuaweiNativeBridge bridge2 = this.target;
                String address2 = this.key;
                int expected2 = this.expected;
                if (bridge2.getFailureCount(address2) == expected2) {
                    bridge2.requestStatus(address2);
                    return;
                }
                return;
            case 2:
                HuaweiNativeBridge bridge3 = this.target;
                String address3 = this.key;
                int expected3 = this.expected;
                if (bridge3.getFailureCount(address3) == expected3) {
                    bridge3.requestStatus(address3);
                    return;
                }
                return;
            default:
                HuaweiNativeBridge bridge4 = this.target;
                String address4 = this.key;
                int expected4 = this.expected;
                if (bridge4.getFailureCount(address4) == expected4) {
                    bridge4.requestWatchfaceList(address4);
                    return;
                }
                return;
        }
    }
}
