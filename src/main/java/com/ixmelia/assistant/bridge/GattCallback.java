package com.ixmelia.assistant.bridge;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.ConcurrentHashMap;

import text.OpcodeRegistry;
import util.UrlUtils;

/**
 * GATT callback for a single Huawei device.
 */
public final class GattCallback extends BluetoothGattCallback {
  public final HuaweiBridge owner;
  public final BluetoothDevice device;

  public GattCallback(HuaweiBridge owner, BluetoothDevice device) {
    this.owner = owner;
    this.device = device;
  }

  /**
   * Pre-API-33 callback that reads the value from the characteristic. Both overloads drop events
   * from a stale gatt or from another characteristic.
   */
  @Override
  public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    HuaweiBridge owner = this.owner;
    ConcurrentHashMap sessionsByAddress = owner.sessionsByAddress;
    BluetoothDevice device = this.device;
    DeviceSession session = (DeviceSession) sessionsByAddress.get(device.getAddress());
    if (session == null || session.gatt != gatt || !HuaweiBridge.writeCharacteristicUuid.equals(characteristic.getUuid())) {
      return;
    }
    owner.processIncomingBytes(characteristic.getValue(), device.getAddress());
  }

  /**
   * API 33+ variant that delivers the bytes directly, with the same filtering as the overload
   * above.
   */
  @Override
  public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {
    HuaweiBridge owner = this.owner;
    ConcurrentHashMap sessionsByAddress = owner.sessionsByAddress;
    BluetoothDevice device = this.device;
    DeviceSession session = (DeviceSession) sessionsByAddress.get(device.getAddress());
    if (session == null || session.gatt != gatt || !HuaweiBridge.writeCharacteristicUuid.equals(characteristic.getUuid())) {
      return;
    }
    owner.processIncomingBytes(data, device.getAddress());
  }

  @Override
  public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
  }

  /**
   * A failed status still reaches completeWrite, with success false and the status in the error
   * text.
   */
  @Override
  public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    String address = device.getAddress();
    DeviceSession session = (DeviceSession) owner.sessionsByAddress.get(address);
    if (session == null || session.gatt != gatt || !HuaweiBridge.readCharacteristicUuid.equals(characteristic.getUuid())) {
      return;
    }
    if (status != 0) {
      Log.w("NativeHuawei", "characteristic write failed address=" + HuaweiBridge.maskAddress(address) + " status=" + status);
    }
    int activeWriteToken;
    // Read under the pendingWrites lock, the same lock held when the session is torn down on
    // disconnect.
    synchronized (session.pendingWrites) {
      activeWriteToken = session.writeToken;
    }
    String error = UrlUtils.concat(status, "GATT status ");
    owner.completeWrite(session, activeWriteToken, status == 0, error);
  }

  /**
   * newState 2 and 0 are BluetoothProfile STATE_CONNECTED and STATE_DISCONNECTED. Other states
   * only log and broadcast.
   */
  @Override
  public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    String address = device.getAddress();
    Log.i("NativeHuawei", "GATT state changed address=" + HuaweiBridge.maskAddress(address)
        + " status=" + status + " newState=" + newState);
    AddressFormatter.logEvent(owner.context, "GATT state; status=" + status + "; state=" + newState);
    DeviceInfo initial = owner.deviceStore.find(address);
    if (newState == 2) {
      if (HuaweiBridge.hasBluetoothPermission(owner.context)) {
        try {
          boolean started = gatt.discoverServices();
          Log.i("NativeHuawei", "discoverServices requested address=" + HuaweiBridge.maskAddress(address)
              + " started=" + started);
        } catch (SecurityException e) {
          Log.w("NativeHuawei", "discoverServices failed: missing Bluetooth permission address=" + HuaweiBridge.maskAddress(address), e);
        }
      }
      if (initial != null) {
        owner.deviceStore.update(HuaweiBridge.withStatus(initial, "Connected", true, false, false, false));
      }
    } else if (newState == 0) {
      // The two-argument remove drops the entry only if it still belongs to this gatt, so a newer
      // connection to the same address is kept.
      owner.gattByAddress.remove(address, gatt);
      DeviceSession session = (DeviceSession) owner.sessionsByAddress.get(address);
      if (session == null || session.gatt != gatt) {
        session = null;
      } else {
        owner.sessionsByAddress.remove(address, session);
      }
      if (session != null) {
        ArrayDeque pending = session.pendingWrites;
        // Cleared under the lock that onCharacteristicWrite uses to read writeToken.
        synchronized (pending) {
          session.disconnected = true;
          session.pendingWrites.clear();
          session.hasDigest = false;
          session.pendingChunk = null;
        }
      }
      // An upload tracked in either map is aborted and reported as failed.
      if (owner.uploadSessions.containsKey(address) || owner.pendingUploads.containsKey(address)) {
        owner.abortUpload(address);
        owner.broadcastInstallProgress(0, false);
        owner.broadcastInstallMessage("Huawei Bluetooth connection was lost during upload.");
        owner.broadcastInstallFailed(address, "Huawei Bluetooth connection was lost during upload.");
      }
      if (initial != null) {
        owner.deviceStore.update(HuaweiBridge.withStatus(initial, "Disconnected", false, false, false, false));
      }
    }
    owner.broadcastDeviceChanged(address);
  }

  /**
   * Notifications count as ready only once the client config descriptor write succeeds, and only
   * then does this start link negotiation.
   */
  @Override
  public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    HuaweiBridge owner = this.owner;
    ConcurrentHashMap sessionsByAddress = owner.sessionsByAddress;
    BluetoothDevice device = this.device;
    DeviceSession session = (DeviceSession) sessionsByAddress.get(device.getAddress());
    if (session == null || session.gatt != gatt || !HuaweiBridge.clientConfigDescriptorUuid.equals(descriptor.getUuid())) {
      return;
    }
    session.notificationsReady = status == 0;
    UrlUtils.appendAndLog(new StringBuilder("notification descriptor write address=").append(HuaweiBridge.maskAddress(device.getAddress()))
        .append(" status=").append(status).append(" ready="), session.notificationsReady, "NativeHuawei");
    if (session.notificationsReady) {
      owner.requestLinkParams(device.getAddress());
    }
  }

  /**
   * The payload is the MTU minus the 3-byte ATT header, never below 20, so an MTU of 247 gives
   * 244. A failed change keeps the previous size.
   */
  @Override
  public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    String address = device.getAddress();
    DeviceSession session = (DeviceSession) owner.sessionsByAddress.get(address);
    if (session == null || session.gatt != gatt) {
      return;
    }
    if (status == 0 && mtu > 3) {
      session.payloadSize = Math.max(20, mtu - 3);
    }
    Log.i("NativeHuawei", "GATT MTU changed address=" + HuaweiBridge.maskAddress(address)
        + " mtu=" + mtu + " payload=" + session.payloadSize + " status=" + status);
  }

  @Override
  public final void onServiceChanged(BluetoothGatt gatt) {
    try {
      gatt.getServices();
    } catch (SecurityException ignored) {
    }
  }

  /**
   * The service count is read for logging before the status check. An unknown device stops here
   * without setting up the session.
   */
  @Override
  public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
    String address = device.getAddress();
    Log.i("NativeHuawei", "services discovered address=" + HuaweiBridge.maskAddress(address)
        + " status=" + status + " serviceCount=" + gatt.getServices().size());
    HuaweiBridge owner = this.owner;
    AddressFormatter.logEvent(owner.context, OpcodeRegistry.newBuilder("GATT services; status=", "; count=", status).append(gatt.getServices().size()).toString());
    if (status != 0) {
      owner.failTransport(address, "Huawei service discovery failed: " + status + ".");
      return;
    }
    DeviceInfo info = owner.deviceStore.find(address);
    if (info == null) {
      return;
    }
    boolean ready = HuaweiBridge.setupGattService(owner, gatt, address);
    Log.i("NativeHuawei", "prepare Huawei session address=" + HuaweiBridge.maskAddress(address) + " ready=" + ready);
    if (!ready) {
      owner.failTransport(address, "Huawei FE86 service unavailable.");
      return;
    }
    owner.deviceStore.update(HuaweiBridge.withStatus(info, "Huawei service ready", true, false, false, false));
    DeviceSession session = (DeviceSession) owner.sessionsByAddress.get(address);
    // Link params are requested here as well as from onDescriptorWrite; both paths need
    // notificationsReady.
    if (ready && session != null && session.notificationsReady) {
      owner.requestLinkParams(address);
    }
    owner.broadcastDeviceChanged(address);
  }
}
