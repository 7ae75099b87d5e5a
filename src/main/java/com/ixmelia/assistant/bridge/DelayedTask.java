/*
 * Runs one deferred step for a device connection, chosen by kind: retry or give up on link
 * parameters, retry or skip device status, or send an app list. Each case first checks that the
 * state it was scheduled against still holds, so a stale task does nothing. For the two timeout
 * cases, that means the same session object is still mapped to the address and no reply has
 * arrived. For the app list, the bridge's failure count must be unchanged. A first-attempt timeout
 * re-issues its request with attempt 2, and a second timeout only logs or moves on.
 */
package com.ixmelia.assistant.bridge;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class DelayedTask implements Runnable {
    // 0: link parameters timeout, 1: device status timeout, 2: send app list.
    public final int kind;
    public final HuaweiNativeBridge owner;
    public final int attempt;
    public final Object payload;
    public final String deviceAddress;

    /**
     * The retry argument becomes kind, so 0 selects the link-parameter timeout and 1 the
     * device-status timeout in run; the session is kept as payload for an identity check.
     */
    public DelayedTask(HuaweiNativeBridge owner, String address, DeviceSession session, int attempt, int retry) {
        this.kind = retry;
        this.owner = owner;
        this.deviceAddress = address;
        this.attempt = attempt;
        this.payload = session;
    }

    /**
     * Always kind 2; here attempt is compared with the bridge's failure count for the address
     * rather than used as a retry number.
     */
    public DelayedTask(HuaweiNativeBridge owner, String address, int attempt, ArrayList apps) {
        this.kind = 2;
        this.owner = owner;
        this.deviceAddress = address;
        this.attempt = attempt;
        this.payload = apps;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                HuaweiNativeBridge bridge = this.owner;
                String address = this.deviceAddress;
                DeviceSession session = (DeviceSession) this.payload;
                int attempt = this.attempt;
                // Identity comparison: a newer session for the same address, or a reply already
                // received, makes this timeout stale.
                if (bridge.sessionsByAddress.get(address) != session || session.linkParamsReceived) {
                    break;
                }
                // Only the first timeout retries, passing attempt 2 so that the retry's own
                // timeout lands in the else branch.
                if (attempt == 1) {
                    bridge.requestLinkParams(address, session, 2);
                } else {
                    AddressFormatter.log(bridge.context, "LinkParams timeout after retry");
                }
                break;
            }
            case 1: {
                HuaweiNativeBridge bridge = this.owner;
                String address = this.deviceAddress;
                DeviceSession session = (DeviceSession) this.payload;
                int attempt = this.attempt;
                if (bridge.sessionsByAddress.get(address) != session || session.deviceStatusReceived) {
                    break;
                }
                if (attempt == 1) {
                    bridge.requestDeviceStatus(address, session, 2);
                } else {
                    AddressFormatter.log(bridge.context, "DeviceStatus timeout after retry; continuing authentication");
                    // Authentication continues without the status reply instead of stalling.
                    bridge.startSecurityNegotiation(address);
                }
                break;
            }
            default: {
                HuaweiNativeBridge bridge = this.owner;
                String address = this.deviceAddress;
                int attempt = this.attempt;
                ArrayList apps = (ArrayList) this.payload;
                // Sends only if no failure was counted since scheduling and there is at least one
                // app; an empty list sends nothing.
                if (bridge.getFailureCount(address) != attempt || apps.isEmpty()) {
                    break;
                }
                TlvList entries = new TlvList();
                for (Object element : apps) {
                    AppEntry entry = (AppEntry) element;
                    // Only the first part of each split name goes into tag 4 of its entry.
                    String[] parts = HuaweiNativeBridge.splitNameVersion(entry.name);
                    TlvList item = new TlvList();
                    item.putValue(4, parts[0].getBytes(StandardCharsets.UTF_8));
                    entries.putValue(131, item.encode());
                }
                TlvList request = new TlvList();
                request.putByte(1, (byte) 1);
                request.putValue(130, entries.encode());
                bridge.enqueueCommand(address, new PendingCommand((byte) 39, (byte) 6, request), false);
                break;
            }
        }
    }
}
