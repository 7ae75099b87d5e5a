package com.ixmelia.assistant.bridge;

import android.os.SystemClock;
import android.util.Log;

/**
 * mode 0 checks the install confirmation, mode 1 starts a pending upload, and any other mode
 * catches an upload stalled after metadata. Each acts only if the session it was scheduled for is
 * still current, so a stale timer does nothing.
 */
public final class TransferTimeoutTask implements Runnable {
    public final int mode;
    public final HuaweiBridge manager;
    public final String address;
    public final UploadSession session;

    public TransferTimeoutTask(HuaweiBridge manager, String address, UploadSession session, int mode) {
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
                UploadSession active = manager.installConfirmations.get(address);
                if (active == session) {
                    Log.w("NativeHuawei", "watchface install confirm timeout address="
                            + address
                            + " file="
                            + session.fileName);
                    manager.installConfirmations.remove(address);
                    manager.clearInstallState(address);
                    // Stores a deadline 8000 ms past elapsedRealtime for this address.
                    manager.serviceCooldowns.put(address, SystemClock.elapsedRealtime() + 8000L);
                    manager.afterInstallTimeout(address);
                    manager.broadcastInstallProgress(0, false);
                    String message = "Watchface transfer completed, but the watch did not confirm installation.";
                    manager.broadcastInstallMessage(message);
                    manager.broadcastInstallFailed(address, message);
                }
                return;
            }
            case 1: {
                UploadSession active = manager.pendingUploads.get(address);
                // Skips when the pending entry was replaced or an upload is already running for
                // the address.
                if (active != session || manager.uploadSessions.containsKey(address)) {
                    return;
                }

                if (manager.hasQueuedCommands(address) || manager.isInCooldown(address)) {
                    Log.w("NativeHuawei", "pending upload waiting for watch service cooldown address="
                            + address
                            + " type="
                            + session.type
                            + " file="
                            + session.fileName);
                    // Rechecks every 500 ms with a new task while commands are queued or the
                    // cooldown holds, with no retry limit.
                    manager.mainHandler.postDelayed(new TransferTimeoutTask(manager, address, session, 1), 500L);
                    return;
                }

                if (manager.startNativeUpload(address, session)) {
                    return;
                }

                // startNativeUpload returned false, so the pending entry is dropped and failure is
                // reported.
                manager.pendingUploads.remove(address);
                manager.broadcastInstallProgress(0, false);
                String message = "Unable to start native upload.";
                manager.broadcastInstallMessage(message);
                manager.broadcastInstallFailed(address, message);
                return;
            }
            default: {
                // The watch took the metadata but never asked for any data.
                UploadSession current = manager.uploadSessions.get(address);
                // Fires only when nothing was sent: no active chunk, not completed and zero bytes
                // sent.
                if (current == session && current.activeChunk == null && !current.completed && current.bytesSent <= 0) {
                    Log.w("NativeHuawei", "upload did not continue after metadata address="
                            + address
                            + " type="
                            + current.type
                            + " file="
                            + current.fileName);
                    manager.abortUpload(address);
                    manager.broadcastInstallProgress(0, false);
                    String message = "Watch accepted metadata but did not request upload data.";
                    manager.broadcastInstallMessage(message);
                    manager.broadcastInstallFailed(address, message);
                }
                return;
            }
        }
    }
}
