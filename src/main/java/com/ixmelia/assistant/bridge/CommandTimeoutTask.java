/*
 * A delayed action tied to one pending command on one device address, built by the bridge with a
 * mode that picks which action runs. The timeout path checks and releases ownership of the
 * address's write queue under the queue's lock, then logs and advances the bridge outside the
 * lock.
 */
package com.ixmelia.assistant.bridge;

import android.util.Log;

import java.util.Locale;

/**
 * mode 0 expires a command that still owns its queue. Any other mode completes the command by its service
 * and command ids.
 */
public final class CommandTimeoutTask implements Runnable {
    public final int mode;
    public final HuaweiNativeBridge manager;
    public final String address;
    public final PendingCommand command;

    public CommandTimeoutTask(HuaweiNativeBridge manager, String address, PendingCommand command, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.address = address;
        this.command = command;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // With no queue registered for the address there is nothing to expire, so the task
                // returns without side effects.
                WriteQueue queue = (WriteQueue) manager.commandQueues.get(address);
                if (queue == null) {
                    return;
                }

                boolean expired;
                // The ownership test and the release happen as one step for any code that also
                // locks this queue; if another command has taken over, owner differs and nothing
                // is released.
                synchronized (queue) {
                    expired = queue.owner == command;
                    if (expired) {
                        queue.owner = null;
                    }
                }

                if (expired) {
                    // Masking with 0xff keeps the low eight bits, so a value of -1 prints as FF
                    // instead of a sign-extended FFFFFFFF.
                    Log.w("NativeHuawei", "management command timeout address="
                            + address
                            + " service=0x"
                            + String.format(Locale.US, "%02X", command.serviceId & 0xff)
                            + " command=0x"
                            + String.format(Locale.US, "%02X", command.commandId & 0xff));
                    // The next queued command is dispatched before any pending upload for the
                    // address is tried.
                    manager.sendNextCommand(address);
                    manager.startPendingUpload(address);
                }
                return;
            }
            default: {
                manager.completeCommand(address, command.serviceId, command.commandId);
                return;
            }
        }
    }
}
