/*
 * Timeout and retry steps for a watch file transfer, one per mode. Mode 0 gives up on an install
 * confirmation, mode 1 starts a queued upload or waits, and other modes abort an upload that
 * stalled after metadata. Each step first checks, by object identity, that the bridge map for the
 * address still holds this same session, so a task left from an earlier transfer does nothing.
 */
package com.ixmelia.assistant.bridge;

import android.os.SystemClock;
import android.util.Log;

public final class TransferTimeoutTask implements Runnable {
    public final int mode;
    public final HuaweiNativeBridge manager;
    public final String address;
    public final Command session;

    public TransferTimeoutTask(HuaweiNativeBridge manager, String address, Command session, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.address = address;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // The watch never confirmed the installed watchface.
                Command active = (Command) manager.installingWatchfaces.get(address);
                // A newer install on the same address is a different object, so this old timeout
                // leaves it alone.
                if (active == session) {
                    Log.w("NativeHuawei", "watchface install confirm timeout address="
                            + address
                            + " file="
                            + session.file);
                    manager.installingWatchfaces.remove(address);
                    // The failure count, cooldown and queue clearing all happen before the
                    // listeners are told, so a retry started from a listener sees the failed
                    // state.
                    manager.incrementFailureCount(address);
                    // The cooldown deadline is 8000 ms past the current elapsedRealtime; for
                    // example a clock of 120000 gives a deadline of 128000.
                    manager.cooldownUntil.put(address, SystemClock.elapsedRealtime() + 8000L);
                    manager.clearCommandQueue(address);
                    manager.notifyInstallProgress(0, false);
                    String message = "Watchface transfer completed, but the watch did not confirm installation.";
                    manager.notifyInstallMessage(message);
                    manager.notifyInstallFailed(address, message);
                }
                return;
            }
            case 1: {
                Command active = (Command) manager.pendingUploads.get(address);
                // Stops when the pending entry was replaced or removed, or when an upload session
                // already exists for the address.
                if (active != session || manager.uploadSessions.containsKey(address)) {
                    return;
                }

                if (manager.hasQueuedCommands(address) || manager.isInCooldown(address)) {
                    Log.w("NativeHuawei", "pending upload waiting for watch service cooldown address="
                            + address
                            + " type="
                            + session.type
                            + " file="
                            + session.file);
                    // A fresh mode 1 task is posted on the main handler every 500 ms, polling
                    // until the queue is empty and the cooldown is over, or until the pending
                    // entry changes.
                    manager.mainHandler.postDelayed(new TransferTimeoutTask(manager, address, session, 1), 500L);
                    return;
                }

                if (manager.startUpload(address, session)) {
                    return;
                }

                // startUpload returned false, so the pending entry is dropped and failure is
                // reported.
                manager.pendingUploads.remove(address);
                manager.notifyInstallProgress(0, false);
                String message = "Unable to start native upload.";
                manager.notifyInstallMessage(message);
                manager.notifyInstallFailed(address, message);
                return;
            }
            default: {
                // The watch took the metadata but never asked for any data.
                Command current = (Command) manager.uploadSessions.get(address);
                // Fires only when nothing was asked for: no hash request, no upload parameters and
                // offset zero.
                if (current == session && current.params == null && !current.hashRequested && current.offset <= 0) {
                    Log.w("NativeHuawei", "upload did not continue after metadata address="
                            + address
                            + " type="
                            + current.type
                            + " file="
                            + current.file);
                    // The session is torn down before progress is reset to 0 and the failure
                    // message goes out.
                    manager.abortUpload(address);
                    manager.notifyInstallProgress(0, false);
                    String message = "Watch accepted metadata but did not request upload data.";
                    manager.notifyInstallMessage(message);
                    manager.notifyInstallFailed(address, message);
                }
                return;
            }
        }
    }
}
