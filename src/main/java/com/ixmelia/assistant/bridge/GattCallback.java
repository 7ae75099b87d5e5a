/*
 * Routes GATT events for one Bluetooth device into the HuaweiNativeBridge that owns it. Each
 * handler that touches a session looks it up by address and drops the event unless the session
 * exists and was built on this same BluetoothGatt. This keeps events from an old connection off a
 * newer session for the same address. Setup runs from the connected state to service discovery,
 * then setupGattService, then the notification descriptor write. Either onServicesDiscovered or
 * onDescriptorWrite can call startLinkParams once notificationsReady is true. Notifications are
 * forwarded to onDataReceived and write results to onWriteComplete. A disconnect closes the GATT,
 * drops its session and aborts any upload for the address.
 */
package com.ixmelia.assistant.bridge;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.ConcurrentHashMap;

import util.UrlUtils;

/**
 * GATT callback for a single Huawei device.
 */
public final class GattCallback extends BluetoothGattCallback {
  public final HuaweiNativeBridge owner;
  public final BluetoothDevice device;

  public GattCallback(HuaweiNativeBridge owner, BluetoothDevice device) {
    this.owner = owner;
    this.device = device;
  }

  @Override
  public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    HuaweiNativeBridge owner = this.owner;
    ConcurrentHashMap sessionsByAddress = owner.sessionsByAddress;
    BluetoothDevice device = this.device;
    DeviceSession session = (DeviceSession) sessionsByAddress.get(device.getAddress());
    // Data is forwarded only for the notify characteristic, and only when the session belongs to
    // this exact BluetoothGatt.
    if (session == null || session.gatt != gatt || !HuaweiNativeBridge.NOTIFY_CHARACTERISTIC.equals(characteristic.getUuid())) {
      return;
    }
    owner.onDataReceived(characteristic.getValue(), device.getAddress());
  }

  @Override
  public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {
    HuaweiNativeBridge owner = this.owner;
    ConcurrentHashMap sessionsByAddress = owner.sessionsByAddress;
    BluetoothDevice device = this.device;
    DeviceSession session = (DeviceSession) sessionsByAddress.get(device.getAddress());
    if (session == null || session.gatt != gatt || !HuaweiNativeBridge.NOTIFY_CHARACTERISTIC.equals(characteristic.getUuid())) {
      return;
    }
    owner.onDataReceived(data, device.getAddress());
  }

  @Override
  public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
  }

  @Override
  public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    String address = device.getAddress();
    DeviceSession session = (DeviceSession) owner.sessionsByAddress.get(address);
    if (session == null || session.gatt != gatt || !HuaweiNativeBridge.WRITE_CHARACTERISTIC.equals(characteristic.getUuid())) {
      return;
    }
    // A failed write is only logged here. It is still reported below to onWriteComplete, with
    // success false.
    if (status != 0) {
      Log.w("NativeHuawei", "characteristic write failed address=" + HuaweiNativeBridge.maskAddress(address) + " status=" + status);
    }
    int activeWriteToken;
    // The generation is read under the queue lock, the same lock the disconnect path holds while
    // clearing the session's write state.
    synchronized (session.writeQueue) {
      activeWriteToken = session.writeGeneration;
    }
    String error = UrlUtils.concat(status, "GATT status ");
    owner.onWriteComplete(session, activeWriteToken, status == 0, error);
  }

  @Override
  public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    String address = device.getAddress();
    Log.i("NativeHuawei", "GATT state changed address=" + HuaweiNativeBridge.maskAddress(address)
        + " status=" + status + " newState=" + newState);
    AddressFormatter.log(owner.context, "GATT state; status=" + status + "; state=" + newState);
    DeviceInfo initial = owner.deviceStore.getDevice(address);
    // 2 is BluetoothProfile.STATE_CONNECTED and 0 is STATE_DISCONNECTED. Other states only reach
    // the notifyDeviceChanged call at the end.
    if (newState == 2) {
      // Without the connect permission no discovery is started, so onServicesDiscovered and the
      // rest of the setup do not run.
      if (HuaweiNativeBridge.hasBluetoothConnectPermission(owner.context)) {
        try {
          boolean started = gatt.discoverServices();
          Log.i("NativeHuawei", "discoverServices requested address=" + HuaweiNativeBridge.maskAddress(address)
              + " started=" + started);
        } catch (SecurityException e) {
          Log.w("NativeHuawei", "discoverServices failed: missing Bluetooth permission address=" + HuaweiNativeBridge.maskAddress(address), e);
        }
      }
      if (initial != null) {
        owner.deviceStore.addDevice(HuaweiNativeBridge.withStatus(initial, "Connected", true, false, false, false));
      }
    } else if (newState == 0) {
      // The two-argument remove drops the entry only if it still maps to this gatt, so a newer
      // connection for the same address is kept.
      owner.gattByAddress.remove(address, gatt);
      try {
        gatt.close();
      } catch (SecurityException e) {
        Log.w("NativeHuawei", "gatt close failed: missing Bluetooth permission address=" + HuaweiNativeBridge.maskAddress(address), e);
      }
      DeviceSession session = (DeviceSession) owner.sessionsByAddress.get(address);
      // A session built on a different gatt is left in the map untouched.
      if (session == null || session.gatt != gatt) {
        session = null;
      } else {
        owner.sessionsByAddress.remove(address, session);
      }
      if (session != null) {
        ArrayDeque pending = session.writeQueue;
        // Closing and clearing happen together under the queue lock, so code that holds the same
        // lock sees closed, an empty queue and no write in flight at once.
        synchronized (pending) {
          session.closed = true;
          session.writeQueue.clear();
          session.writeInFlight = false;
          session.currentWrite = null;
        }
      }
      // An upload is aborted if the address is in either upload map. The listeners then get
      // progress 0, a message and a failure for the address.
      if (owner.uploadSessions.containsKey(address) || owner.pendingUploads.containsKey(address)) {
        owner.abortUpload(address);
        owner.notifyInstallProgress(0, false);
        owner.notifyInstallMessage("Huawei Bluetooth connection was lost during upload.");
        owner.notifyInstallFailed(address, "Huawei Bluetooth connection was lost during upload.");
      }
      if (initial != null) {
        owner.deviceStore.addDevice(HuaweiNativeBridge.withStatus(initial, "Disconnected", false, false, false, false));
      }
    }
    owner.notifyDeviceChanged(address);
  }

  @Override
  public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    HuaweiNativeBridge owner = this.owner;
    ConcurrentHashMap sessionsByAddress = owner.sessionsByAddress;
    BluetoothDevice device = this.device;
    DeviceSession session = (DeviceSession) sessionsByAddress.get(device.getAddress());
    if (session == null || session.gatt != gatt || !HuaweiNativeBridge.CCCD.equals(descriptor.getUuid())) {
      return;
    }
    // Only GATT_SUCCESS (0) marks notifications ready; any other status leaves the link parameters
    // unstarted from this path.
    session.notificationsReady = status == 0;
    UrlUtils.appendAndLog(new StringBuilder("notification descriptor write address=").append(HuaweiNativeBridge.maskAddress(device.getAddress()))
        .append(" status=").append(status).append(" ready="), session.notificationsReady, "NativeHuawei");
    if (session.notificationsReady) {
      owner.startLinkParams(device.getAddress());
    }
  }

  @Override
  public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    String address = device.getAddress();
    DeviceSession session = (DeviceSession) owner.sessionsByAddress.get(address);
    if (session == null || session.gatt != gatt) {
      return;
    }
    // A failed change, or an MTU of 3 or less, keeps the previous payload size. Otherwise an MTU
    // of 247 gives 244, while one of 20 is floored to 20.
    if (status == 0 && mtu > 3) {
      session.gattPayloadSize = Math.max(20, mtu - 3);
    }
    Log.i("NativeHuawei", "GATT MTU changed address=" + HuaweiNativeBridge.maskAddress(address)
        + " mtu=" + mtu + " payload=" + session.gattPayloadSize + " status=" + status);
  }

  @Override
  public final void onServiceChanged(BluetoothGatt gatt) {
    try {
      // This only reads the cached service list: it starts no new discovery, and a
      // SecurityException is ignored.
      gatt.getServices();
    } catch (SecurityException ignored) {
    }
  }

  @Override
  public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
    String address = device.getAddress();
    Log.i("NativeHuawei", "services discovered address=" + HuaweiNativeBridge.maskAddress(address)
        + " status=" + status + " serviceCount=" + gatt.getServices().size());
    HuaweiNativeBridge owner = this.owner;
    AddressFormatter.log(owner.context, new StringBuilder("GATT services; status=").append(status).append("; count=").append(gatt.getServices().size()).toString());
    // A non-zero discovery status fails the transport for this address and stops setup.
    if (status != 0) {
      owner.onTransportFailed(address, "Huawei service discovery failed: " + status + ".");
      return;
    }
    DeviceInfo info = owner.deviceStore.getDevice(address);
    // An address unknown to the device store ends setup silently, without reporting a failure.
    if (info == null) {
      return;
    }
    boolean ready = HuaweiNativeBridge.setupGattService(owner, gatt, address);
    Log.i("NativeHuawei", "prepare Huawei session address=" + HuaweiNativeBridge.maskAddress(address) + " ready=" + ready);
    if (!ready) {
      owner.onTransportFailed(address, "Huawei FE86 service unavailable.");
      return;
    }
    owner.deviceStore.addDevice(HuaweiNativeBridge.withStatus(info, "Huawei service ready", true, false, false, false));
    DeviceSession session = (DeviceSession) owner.sessionsByAddress.get(address);
    // This starts the link here if the descriptor write was already acknowledged before setup
    // returned; otherwise onDescriptorWrite starts it later.
    if (ready && session != null && session.notificationsReady) {
      owner.startLinkParams(address);
    }
    owner.notifyDeviceChanged(address);
  }
}
