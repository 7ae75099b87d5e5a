/*
 * Runs one of several background jobs chosen by mode, with three untyped slots whose meaning
 * depends on that mode. Mode 0 checks a stored login by listing projects through a client and
 * posts success or an error message back to the activity. Mode 1 opens an RFCOMM socket to a
 * device with up to five attempts, then starts the mode 2 read thread, or falls back to GATT if
 * every attempt fails. Mode 2 reads chunks and passes them to the bridge until the stream ends or
 * fails, then tears the connection down. Modes 1 and 2 share bridge.sessionsByAddress, keyed by
 * address, and compare session and socket identity so that a stale task leaves a newer connection
 * alone.
 */
package com.ixmelia.assistant.bridge;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.ixmelia.assistant.LoginResultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import login.AgcLoginOptions;
import transport.RfcommLink;

public final class BridgeTask implements Runnable {
    /**
     * Slot contents by mode: 0 holds activity, profile store and session; 1 holds bridge, address
     * and BluetoothDevice; 2 holds bridge, address and BluetoothSocket. Any other pairing fails
     * with a ClassCastException in run.
     */
    public final int mode;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    /**
     * Arguments are stored out of order: the last argument becomes mode, and the first three
     * become primary, secondary and tertiary.
     */
    public BridgeTask(Object o, Object callback, Object executor, int i) {
        this.mode = i;
        this.primary = o;
        this.secondary = callback;
        this.tertiary = executor;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                HuaweiIdWebViewActivity activity = (HuaweiIdWebViewActivity) this.primary;
                com.ixmelia.assistant.agc.HuaweiAgcProfileStore profileStore = (com.ixmelia.assistant.agc.HuaweiAgcProfileStore) this.secondary;
                com.ixmelia.assistant.agc.HuaweiAgcSession session = (com.ixmelia.assistant.agc.HuaweiAgcSession) this.tertiary;
                try {
                    com.ixmelia.assistant.agc.HuaweiAgcClient client = new com.ixmelia.assistant.agc.HuaweiAgcClient(
                            activity.getApplicationContext(), profileStore,
                            new AgcLoginOptions(7));
                    // listProjects serves only as a probe of the credentials; if it returns,
                    // ActivityUiTask mode 1 is posted to the UI thread.
                    client.listProjects();
                    activity.runOnUiThread(new ActivityUiTask(1, activity));
                } catch (com.ixmelia.assistant.agc.ProfileException e) {
                    // ProfileException is caught before the general Exception. It wipes every
                    // saved session preference, so the user must log in again, and
                    // UiCallbackRunnable mode 0 re-enables the done button and shows the message.
                    session.prefs.edit().clear().apply();
                    activity.runOnUiThread(
                            new UiCallbackRunnable(
                                    activity, 0, "华为登录凭证无效，请在当前页面重新登录"));
                } catch (Exception e) {
                    // Any other failure keeps the saved preferences and shows the exception
                    // message instead.
                    activity.runOnUiThread(
                            new UiCallbackRunnable(
                                    activity, 0,
                                    "AGC 登录验证失败：" + e.getMessage()));
                }
                return;
            }
            case 1: {
                HuaweiNativeBridge bridge = (HuaweiNativeBridge) this.primary;
                String address = (String) this.secondary;
                BluetoothDevice bluetoothDevice = (BluetoothDevice) this.tertiary;
                Context context = bridge.context;
                DeviceRegistry deviceRegistry = bridge.deviceStore;
                ConcurrentHashMap sessions = bridge.sessionsByAddress;
                DeviceSession session = (DeviceSession) sessions.get(address);
                // With no session registered for this address the task does nothing, so the caller
                // must put a session holding a socket into the map before starting it.
                if (session != null) {
                    Exception lastException = null;
                    // Attempt 1 uses the socket already in the session. Attempts 2 to 5 sleep
                    // first, then create a fresh socket and store it in the session, so later
                    // teardown sees the current one.
                    for (int attempt = 1; attempt <= 5; ++attempt) {
                        BluetoothSocket socket = session.socket;
                        try {
                            if (attempt > 1) {
                                HuaweiNativeBridge.sleepBeforeRfcommRetry(attempt, address);
                                socket = bluetoothDevice.createRfcommSocketToServiceRecord(HuaweiNativeBridge.RFCOMM_SERVICE);
                                session.socket = socket;
                            }
                            // If the session was removed or replaced while this task slept, its
                            // socket is closed and the task ends with no retry and no GATT
                            // fallback.
                            if (sessions.get(address) != session) {
                                HuaweiNativeBridge.closeQuietly(socket);
                                return;
                            }
                            Log.i("NativeHuawei", "RFCOMM connecting address=" + HuaweiNativeBridge.maskAddress(address) + " attempt=" + attempt + "/5");
                            socket.connect();
                            session.connected = true;
                            // Update device status: RFCOMM connected
                            DeviceInfo dev = deviceRegistry.getDevice(address);
                            if (dev != null) {
                                deviceRegistry.addDevice(HuaweiNativeBridge.withStatus(dev, "RFCOMM connected", true, false, false, false));
                                bridge.notifyDeviceChanged(address);
                            }
                            Log.i("NativeHuawei", "RFCOMM connected address=" + HuaweiNativeBridge.maskAddress(address) + " attempt=" + attempt);
                            AddressFormatter.log(context, "RFCOMM connected; attempt=" + attempt);
                            // rfcomm is assigned before the reader starts, so the reader's
                            // teardown can close this writer. The reader gets this exact socket,
                            // which its identity check in finally depends on.
                            session.rfcomm = new RfcommLink(address, socket, context, new LoginResultHandler(bridge, address, session, socket));
                            new Thread(new BridgeTask(bridge, address, socket, 2), "NativeHuaweiRfcommRead").start();
                            bridge.startLinkParams(address);
                            return;
                        } catch (IOException | SecurityException ex) {
                            lastException = ex;
                        } catch (InterruptedException interrupted) {
                            Thread.currentThread().interrupt();
                            HuaweiNativeBridge.closeQuietly(socket);
                            return;
                        }
                        // lastException is always set here, because the try block either returns
                        // or lands in the catch above.
                        AddressFormatter.log(context, "RFCOMM connect failed; attempt=" + attempt
                                + "; error=" + lastException.getClass().getSimpleName());
                        Log.w(
                                "NativeHuawei",
                                "RFCOMM connect failed address="
                                        + HuaweiNativeBridge.maskAddress(address)
                                        + " attempt="
                                        + attempt
                                        + "/5",
                                lastException);
                        HuaweiNativeBridge.closeQuietly(socket);
                    }
                    // The two-argument remove only drops the entry if it still maps to this
                    // session, so a newer session for the same address survives.
                    sessions.remove(address, session);
                    // Update device status: RFCOMM failed
                    DeviceInfo dev = deviceRegistry.getDevice(address);
                    if (dev != null) {
                        deviceRegistry.addDevice(HuaweiNativeBridge.withStatus(dev, "RFCOMM failed", false, false, false, false));
                        bridge.notifyDeviceChanged(address);
                    }
                    try {
                        bridge.connectGatt(bluetoothDevice, address);
                    } catch (RuntimeException runtimeException) {
                        // Only a RuntimeException from connectGatt marks the device Disconnected;
                        // checked failures are not caught here.
                        Log.w("NativeHuawei", "GATT fallback failed address=" + HuaweiNativeBridge.maskAddress(address), runtimeException);
                        // GATT fallback failed - update device to disconnected
                        DeviceInfo dev2 = deviceRegistry.getDevice(address);
                        if (dev2 != null) {
                            deviceRegistry.addDevice(HuaweiNativeBridge.withStatus(dev2, "Disconnected", false, false, false, false));
                            bridge.notifyDeviceChanged(address);
                        }
                    }
                    return;
                }
                return;
            }
            case 2: {
                HuaweiNativeBridge bridge = (HuaweiNativeBridge) this.primary;
                String address = (String) this.secondary;
                BluetoothSocket socket = (BluetoothSocket) this.tertiary;
                // The buffer is reused for every read, so each chunk is copied to its exact
                // length; for example, a 20-byte read yields a 20-byte frame.
                byte[] inBytes = new byte[1032];
                try {
                    InputStream is = socket.getInputStream();
                    // This only checks that some session exists for the address, not that it owns
                    // this socket; the identity check happens in finally.
                    while (bridge.sessionsByAddress.containsKey(address)) {
                        final int count = is.read(inBytes);
                        if (count < 0) {
                            // End of stream becomes an IOException so it follows the same catch
                            // and teardown path as a socket error.
                            throw new IOException("RFCOMM end of stream");
                        }
                        byte[] frame = Arrays.copyOf(inBytes, count);
                        Log.v("NativeHuawei", "RFCOMM rx address=" + HuaweiNativeBridge.maskAddress(address) + " bytes=" + count);
                        DeviceSession stateSession = (DeviceSession) bridge.sessionsByAddress.get(address);
                        // rxLoggingMuted silences only the per-chunk app log; the Log.v line above
                        // still runs.
                        if (stateSession != null && !stateSession.rxLoggingMuted) {
                            AddressFormatter.log(bridge.context, "RFCOMM received; bytes=" + count);
                        }
                        bridge.onDataReceived(frame, address);
                    }
                    break;
                } catch (IOException | SecurityException ex) {
                    Log.w("NativeHuawei", "RFCOMM read stopped address=" + HuaweiNativeBridge.maskAddress(address), ex);
                    AddressFormatter.log(bridge.context, "RFCOMM read stopped; error=" + ex.getClass().getSimpleName());
                } catch (RuntimeException ex) {
                    Log.e("NativeHuawei", "RFCOMM packet handling failed address=" + HuaweiNativeBridge.maskAddress(address), ex);
                    AddressFormatter.log(bridge.context, "RFCOMM packet handling failed; error=" + ex.getClass().getSimpleName());
                } finally {
                    // Tear down only if this socket is still the active one
                    DeviceSession active = (DeviceSession) bridge.sessionsByAddress.get(address);
                    // A reader left over from an earlier socket finds a different active socket
                    // and exits without closing anything.
                    if (active != null && active.socket == socket) {
                        RfcommLink writer = active.rfcomm;
                        if (writer != null) {
                            writer.close();
                        }
                        HuaweiNativeBridge.closeQuietly(socket);
                        // While an upload is active or pending, the rest of the teardown is handed
                        // to SocketWriteTask mode 0 on the main thread, and the session stays in
                        // the map.
                        if (bridge.uploadSessions.containsKey(address) || bridge.pendingUploads.containsKey(address)) {
                            bridge.mainHandler.post(new SocketWriteTask(bridge, address, active, socket, 0));
                            return;
                        } else {
                            bridge.sessionsByAddress.remove(address, active);
                            // closed is set and the queue cleared under the writeQueue lock, and
                            // notifyAll wakes any thread waiting on that monitor.
                            synchronized (active.writeQueue) {
                                active.closed = true;
                                active.writeQueue.clear();
                                active.writeQueue.notifyAll();
                            }
                            DeviceInfo current = bridge.deviceStore.getDevice(address);
                            // Devices marked authRequired keep their current status instead of
                            // being shown as Disconnected.
                            if (current != null && !current.authRequired) {
                                bridge.deviceStore.addDevice(HuaweiNativeBridge.withStatus(current, "Disconnected", false, false, false, false));
                                bridge.notifyDeviceChanged(address);
                            }
                        }
                    }
                }
                return;
            }
            case 3:
                // Library role (EmojiCompat FontRequestEmojiCompatConfig loading the emoji font on its executor); no app code constructs it.
                return;
            default:
                // Library role (AndroidX Fragment special effects: endViewTransition and completing the animation info); no app code constructs it.
                return;
        }
    }
}
