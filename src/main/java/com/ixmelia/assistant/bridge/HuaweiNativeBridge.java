package com.ixmelia.assistant.bridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import api.DataTriple;
import api.HuaweiDeviceStore;
import com.ixmelia.assistant.RequestTask;
import com.ixmelia.assistant.TaskRunnable2;
import transport.RfcommLink;

import org.json.JSONException;
import org.json.JSONObject;

public final class HuaweiNativeBridge {
    /**
     * The 16-bit ids are expanded to full UUIDs by shortUuid; setupGattService looks up the
     * service and its write and notify characteristics by these, and enables notifications through
     * the 2902 client configuration descriptor.
     */
    public static final UUID SERVICE_FE86 = shortUuid("FE86");
    public static final UUID WRITE_CHARACTERISTIC = shortUuid("FE01");
    public static final UUID NOTIFY_CHARACTERISTIC = shortUuid("FE02");
    /**
     * Service record UUID used both to open the socket in connectRfcomm and, in prefersRfcomm, to
     * pick out devices that advertise it.
     */
    public static final UUID RFCOMM_SERVICE = UUID.fromString("82FF3820-8411-400C-B85A-55BDB32CF060");
    public static final UUID CCCD = shortUuid("2902");
    /**
     * Delays for the DelayedStateCheck tasks posted after app deletions and some app status
     * replies; one task is posted per entry, so a single entry means one follow-up check.
     */
    public static final long[] shortRetryDelays = {1500L};
    /**
     * Delays for the DelayedStateCheck posted once a type 6 upload completes; one task per entry.
     */
    public static final long[] longRetryDelays = {30000L};
    /**
     * Service ids offered to the watch in the 1/2 request after authentication. In the reply, byte
     * i of the watch's support bitmap is read as the flag for entry i of this array, so reordering
     * entries changes which service each returned byte is matched to.
     */
    public static final byte[] SUPPORTED_SERVICE_IDS = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
            20, 21, 22, 23, 24, 25, 26, 27, 29, 32, 34, 35, 36, 37, 38, 39, 42, 43, 45, 46, 48, 50, 51, 52, 53};
    // First byte of each row is the service id, the rest are the commands offered for it.
    public static final byte[][] SERVICE_COMMAND_TABLE = {{1, 4, 7, 8, 9, 10, 13, 14, 16, 17, 18, 19, 20, 27, 26, 29,
            33, 34, 35, 36, 41, 42, 43, 50, 46, 49, 48, 53, 54, 55, 47}, {2, 1, 4, 5, 6, 7, 8}, {3, 1, 3, 4}, {4, 1},
            {5, 1}, {6, 1},
            {7, 1, 3, 5, 7, 8, 9, 10, 14, 16, 19, 22, 21, 23, 24, 27, 28, 29, 30, 33, 34, 35, 36, 37, 40, 41, 6, 31},
            {8, 1, 2, 3}, {9, 1, 11, 12, 13, 14, 15}, {10, 1, 9, 10}, {11, 1, 3}, {12, 1}, {13, 1},
            {15, 1, 3, 5, 6, 7, 8, 10, 11, 12}, {16, 1}, {17, 1}, {18, 1}, {19, 1}, {20, 1}, {21, 1}, {22, 1, 3, 7},
            {23, 1, 4, 6, 7, 11, 12, 16, 18, 21, 23}, {24, 1, 2, 4, 5, 6, 9}, {25, 1, 4}, {26, 1, 3, 7, 5, 6},
            {27, 1, 15, 25, 26}, {29, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, {32, 1, 2, 3, 4, 9, 10}, {34, 1}, {35, 2, 11},
            {36, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, {37, 2, 4, 14}, {38, 2, 3}, {39, 1, 14}, {42, 1, 6}, {43, 18},
            {45, 1}, {46, 1, 2, 3}, {48, 1}, {50, 1}, {51, 1, 2}, {52, 1}, {53, 3, 4}};
    /**
     * Every map below is keyed by the device address string. This one holds GATT handles opened by
     * connectGatt; closeSession removes, disconnects and closes them.
     */
    public final ConcurrentHashMap gattByAddress = new ConcurrentHashMap<>();
    /**
     * Live protocol state per device. Handlers look the session up again for each packet, and many
     * compare it by identity so that retries belonging to a replaced session stop on their own.
     */
    public final ConcurrentHashMap sessionsByAddress = new ConcurrentHashMap<>();
    /**
     * PIN bytes copied into each new DeviceSession when a GATT or RFCOMM session is created; the
     * entry is dropped when a stored key is rejected by the watch.
     */
    public final ConcurrentHashMap storedPinsByAddress = new ConcurrentHashMap<>();
    /**
     * Command objects for uploads in progress; onUploadPacket ignores service 40 packets for an
     * address that has no entry here.
     */
    public final ConcurrentHashMap uploadSessions = new ConcurrentHashMap<>();
    /**
     * Uploads waiting for startPendingUpload, which starts one only when no transfer is active and
     * no management command is queued or active.
     */
    public final ConcurrentHashMap pendingUploads = new ConcurrentHashMap<>();
    /**
     * Finished transfers that still wait for the watch's 39/5 confirmation before the install is
     * reported complete.
     */
    public final ConcurrentHashMap installingWatchfaces = new ConcurrentHashMap<>();
    /**
     * Most recent watchface operation per device, kept so a 39/3 reply can still be matched after
     * the queue owner that carried it was cleared.
     */
    public final ConcurrentHashMap watchfaceOperations = new ConcurrentHashMap<>();
    /**
     * Per-device management command queue: an owner slot for the command awaiting its reply and a
     * deque of waiting commands. All access synchronizes on the WriteQueue instance itself.
     */
    public final ConcurrentHashMap commandQueues = new ConcurrentHashMap<>();
    /**
     * Counter bumped on aborts, resets, background rejections and completed transfers; delayed
     * checks are handed the count as it stood when they were posted. Only closeSession removes it.
     */
    public final ConcurrentHashMap failureCounts = new ConcurrentHashMap<>();
    /**
     * elapsedRealtime deadline before which non-priority management commands are refused; set 8 s
     * ahead by abortUpload and by rejected background watchface operations.
     */
    public final ConcurrentHashMap cooldownUntil = new ConcurrentHashMap<>();
    /**
     * elapsedRealtime deadline, 30 s after a finished watchface install, during which list
     * refreshes and non-priority management commands are skipped.
     */
    public final ConcurrentHashMap watchfaceQuietUntil = new ConcurrentHashMap<>();
    /**
     * Short elapsedRealtime deadline, 1.5 s, set by startQuietPeriod and read through
     * inQuietPeriod.
     */
    public final ConcurrentHashMap quietUntil = new ConcurrentHashMap<>();
    /**
     * Package names keyed by address; cleared on a successful watchface operation and by
     * closeSession.
     */
    public final ConcurrentHashMap pendingPackageNames = new ConcurrentHashMap<>();
    /**
     * Pending busy-status recovery per device; its attempts counter decides between retry,
     * reconnect and failure in recoverBusyOperation.
     */
    public final ConcurrentHashMap recoveryActions = new ConcurrentHashMap<>();
    /**
     * Main-looper handler used for every timer, so retries, watchdogs, step timeouts and deferred
     * actions all run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Context context;
    public final DeviceRegistry deviceStore;
    public final WatchfaceParser recoveryHelper;
    public final HuaweiDeviceStore secretStore;

    /**
     * Keeps the application context rather than the caller's, so the long-lived bridge never holds
     * an activity or service, and builds the watchface helper and the persistent key store from
     * it.
     */
    public HuaweiNativeBridge(Context context, DeviceRegistry deviceStore) {
        this.context = context.getApplicationContext();
        this.deviceStore = deviceStore;
        this.recoveryHelper = new WatchfaceParser(this.context);
        this.secretStore = new HuaweiDeviceStore(this.context, 18);
    }

    /**
     * Takes a 1-based attempt number: the first attempt passes straight through and every later
     * one blocks the calling thread for a fixed 5 s before returning.
     */
    public static void sleepBeforeRfcommRetry(int attempt, String address) throws InterruptedException {
        if (attempt <= 1) {
            return;
        }
        Log.i("NativeHuawei", "RFCOMM retry delay address=" + maskAddress(address) + " delayMs=5000");
        Thread.sleep(5000L);
    }

    /**
     * Below API 31 no runtime grant exists for Bluetooth connections, so the check passes; from 31
     * the BLUETOOTH_CONNECT grant is checked, 0 being PackageManager.PERMISSION_GRANTED.
     */
    public static boolean hasBluetoothConnectPermission(Context context) {
        return Build.VERSION.SDK_INT < 31 || androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == 0;
    }

    /**
     * Splits at the first underscore only. Example: "face_1.0_2" gives ["face", "1.0_2"], and
     * "face" with no underscore gives ["face", ""], so callers always get exactly two elements.
     */
    public static String[] splitNameVersion(String fileName) {
        String[] pair = fileName.split("_", 2);
        return pair.length == 1 ? new String[]{pair[0], ""} : pair;
    }

    /**
     * Matches after upper-casing with Locale.US, by substring or prefix. Names matched by
     * isGt2eName are rejected first even though they would also pass the substring test.
     */
    public static boolean isWatchName(String name) {
        if (name != null && !name.isEmpty()) {
            if (isGt2eName(name)) {
                return false;
            }
            String upper = name.toUpperCase(Locale.US);
            return upper.contains("HUAWEI WATCH") || upper.startsWith("HONOR WATCH GS PRO");
        }
        return false;
    }

    /**
     * Prefix test that prefersRfcomm and isWatchName use to keep these devices off the RFCOMM
     * path.
     */
    public static boolean isGt2eName(String name) {
        return name != null && name.toUpperCase(Locale.US).startsWith("HUAWEI WATCH GT 2E");
    }

    /**
     * Bits are numbered from the least significant bit of byte 0 upward. Example: bit 109 reads
     * byte 109 / 8 = 13 with mask 1 << (109 % 8) = 32. A null bitmap or a bit outside the array
     * yields false.
     */
    public static boolean isBitSet(int bit, byte[] bitmap) {
        if (bitmap != null && bit >= 0 && bit < bitmap.length * 8) {
            int mask = 1 << bit % 8;
            if ((bitmap[bit / 8] & mask) == mask) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the watch's 1/3 reply: tag 129 holds a nested list whose tag 2 entries are service ids
     * and tag 4 entries are per-command flag arrays, paired by position. A command's flag sits at
     * its position in this class's SERVICE_COMMAND_TABLE row. Example: command 53 is entry 27 of
     * service 1's row, so it counts as supported only when the watch's flag array has a nonzero
     * byte at index 26.
     */
    public static boolean isCommandSupported(byte targetService, byte targetCommand, TlvList tlvList) {
        byte[] supportPayload = tlvList.getValue(129);
        if (supportPayload != null) {
            TlvList support = TlvList.parse(supportPayload);
            ArrayList serviceIds = support.getAllValues(2);
            ArrayList serviceCommands = support.getAllValues(4);
            for (int i = 0; i < Math.min(serviceIds.size(), serviceCommands.size()); i++) {
                byte[] serviceId = (byte[]) serviceIds.get(i);
                // An empty id value is skipped rather than read as service 0.
                if (serviceId.length != 0) {
                    int id = serviceId[0] & 0xff;
                    int target = targetService & 0xff;
                    if (id == target) {
                        byte[] commands = (byte[]) serviceCommands.get(i);
                        // Only the first table row for the service is consulted, and a service
                        // missing from the table falls through to false.
                        for (byte[] mapping : SERVICE_COMMAND_TABLE) {
                            if ((mapping[0] & 0xff) != target) {
                                continue;
                            }
                            // commands[n] flags the command at mapping[n + 1]
                            for (int commandIndex = 1; commandIndex < mapping.length; commandIndex++) {
                                int flagIndex = commandIndex - 1;
                                // A flag array shorter than the table row means the watch gave no
                                // flag for this command, which is treated as unsupported.
                                if (flagIndex >= commands.length) {
                                    return false;
                                }
                                if (mapping[commandIndex] == targetCommand) {
                                    return commands[flagIndex] != 0;
                                }
                            }
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compact log form of a TLV list: each entry as tag, value length and up to 8 value bytes in
     * hex, separated by spaces. Example: tag 1 with 10 bytes prints 0x01[10]= followed by 16 hex
     * digits and "...".
     */
    public static String describeTlv(TlvList list) {
        ArrayList entries = list.entries;
        if (entries.isEmpty()) {
            return "empty";
        }
        StringBuilder builder = new StringBuilder();
        int size = entries.size();
        int i = 0;
        while (i < size) {
            PacketPayload entry = (PacketPayload) entries.get(i);
            i++;
            if (builder.length() > 0) {
                builder.append(' ');
            }
            byte tag = entry.header;
            byte[] value = entry.body;
            builder.append(String.format(Locale.US, "0x%02X", tag & 0xff));
            builder.append('[');
            builder.append(value.length);
            builder.append("]=");
            int previewLength = Math.min(value.length, 8);
            for (int j = 0; j < previewLength; j++) {
                builder.append(String.format(Locale.US, "%02X", Integer.valueOf(value[j] & 0xff)));
            }
            if (value.length > previewLength) {
                builder.append("...");
            }
        }
        return builder.toString();
    }

    /**
     * Turns the watch's status codes into user text; 140004 and 100004 share the busy message, the
     * same codes onPacket treats as recoverable.
     */
    public static String describeUploadError(int status) {
        if (status != 140004 && status != 100004) {
            if (status == 140008) {
                return "Watch rejected upload: file already exists (" + status + ").";
            }
            if (status == 140009) {
                return "Watch rejected upload: insufficient storage (" + status + ").";
            }
            return "Watch rejected upload: " + status;
        }
        return "Watch rejected the watchface operation. Please wait, refresh, or delete an old watchface before retrying ("
                + status + ").";
    }

    /**
     * The identity checks make the loss of an older session or socket harmless once a newer
     * connection has replaced it in sessionsByAddress.
     */
    public static void onRfcommLost(HuaweiNativeBridge bridge, String address, DeviceSession session,
            BluetoothSocket socket) {
        if (bridge.sessionsByAddress.get(address) == session && session.socket == socket) {
            bridge.onTransportFailed(address, "Huawei RFCOMM connection was lost during upload.");
        }
    }

    /**
     * Joins the non-empty parts with a spaced middle dot, the same separator the watchface tag
     * handling in onPacket splits on. Example: ["a", "", "b"] gives "a · b"; an empty list, or one
     * of only empty parts, gives null rather than an empty string.
     */
    public static String joinNonEmpty(ArrayList parts) {
        if (!parts.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            int size = parts.size();
            int i = 0;
            while (i < size) {
                String part = (String) parts.get(i);
                i++;
                if (TextUtils.isEmpty(part)) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(" \u00b7 ");
                }
                builder.append(part);
            }
            if (builder.length() > 0) {
                return builder.toString();
            }
        }
        return null;
    }

    /**
     * Expands a 16-bit id into the Bluetooth base UUID. Example: "FE86" becomes
     * 0000FE86-0000-1000-8000-00805f9b34fb.
     */
    public static UUID shortUuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Needs the remote service table to be populated, since it looks services up by UUID.
     * Registers a new DeviceSession for the address, replacing any earlier one, and returns true
     * only once notifications have been requested.
     */
    public static boolean setupGattService(HuaweiNativeBridge bridge, BluetoothGatt gatt, String address) {
        ConcurrentHashMap sessions = bridge.sessionsByAddress;
        BluetoothGattService service = gatt.getService(SERVICE_FE86);
        if (service == null) {
            Log.w("NativeHuawei", "Huawei FE86 service missing address=" + maskAddress(address));
            return false;
        }
        BluetoothGattCharacteristic writeCharacteristic = service.getCharacteristic(WRITE_CHARACTERISTIC);
        BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(NOTIFY_CHARACTERISTIC);
        if (writeCharacteristic != null && notifyCharacteristic != null) {
            // The session is registered before notifications are enabled, so a packet arriving as
            // soon as they are on already finds it.
            DeviceSession session = new DeviceSession(address, gatt, writeCharacteristic);
            session.authKey = bridge.secretStore.loadAuthKey(address);
            session.pinCode = (byte[]) bridge.storedPinsByAddress.get(address);
            sessions.put(address, session);
            Log.i("NativeHuawei", "Huawei service ready address=" + maskAddress(address) + " hasStoredKey="
                    + (session.authKey != null) + " hasStoredPin=" + (session.pinCode != null));
            try {
                int sdk = Build.VERSION.SDK_INT;
                // Asks for a 247-byte MTU; the outcome arrives asynchronously and is not awaited
                // before notification setup.
                gatt.requestMtu(247);
                gatt.setCharacteristicNotification(notifyCharacteristic, true);
                BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CCCD);
                boolean descriptorWriteStarted;
                if (descriptor != null) {
                    // Before API 33 the descriptor value is set and then written in two calls;
                    // from 33 the value is passed to writeDescriptor, which returns a status code
                    // where 0 means the write was started.
                    if (sdk < 33) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        descriptorWriteStarted = gatt.writeDescriptor(descriptor);
                    } else {
                        descriptorWriteStarted = gatt.writeDescriptor(descriptor,
                                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == 0;
                    }
                } else {
                    descriptorWriteStarted = false;
                }
                DeviceSession current = (DeviceSession) sessions.get(address);
                if (current != null) {
                    // no descriptor callback will arrive, so the protocol start must not wait for one
                    current.descriptorWriteSkipped = !descriptorWriteStarted;
                }
                Log.d("NativeHuawei", "notification setup address=" + maskAddress(address) + " descriptorWriteStarted="
                        + descriptorWriteStarted + " descriptorPresent=" + (descriptor != null));
                return true;
            } catch (SecurityException e) {
                Log.w("NativeHuawei",
                        "notification setup failed: missing Bluetooth permission address=" + maskAddress(address));
                return false;
            }
        }
        Log.w("NativeHuawei", "Huawei characteristics missing address=" + maskAddress(address) + " write="
                + (writeCharacteristic != null) + " read=" + (notifyCharacteristic != null));
        return false;
    }

    /**
     * Short identifier for logs: the first four SHA-256 bytes in hex plus the key length, for
     * example "1a2b3c4d/16". A failed hash gives "unavailable/16" and a null or empty key gives
     * "none".
     */
    public static String keyFingerprint(byte[] key) {
        if (key != null && key.length != 0) {
            byte[] digest = null;
            try {
                digest = AddressFormatter.sha256(key);
            } catch (NoSuchAlgorithmException e) {
            }
            if (digest != null && digest.length >= 4) {
                return String.format(Locale.US, "%02x%02x%02x%02x/%d", Integer.valueOf(digest[0] & 0xff),
                        Integer.valueOf(digest[1] & 0xff), Integer.valueOf(digest[2] & 0xff),
                        Integer.valueOf(digest[3] & 0xff), Integer.valueOf(key.length));
            }
            return "unavailable/" + key.length;
        }
        return "none";
    }

    /**
     * Appends the table row for serviceId as a tag 2 id followed by a tag 3 list of its command
     * ids. Returns false when the table has no such row, which lets the caller count only the
     * services it actually added.
     */
    public static boolean addSupportedService(TlvList request, int serviceId) {
        for (byte[] support : SERVICE_COMMAND_TABLE) {
            byte id = support[0];
            if ((id & 0xff) == serviceId) {
                request.putByte(2, id);
                request.putValue(3, Arrays.copyOfRange(support, 1, support.length));
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the name_version form used on the watch, unless the id already contains an
     * underscore or there is no version. Example: id "face" with version "1.0" gives "face_1.0".
     */
    public static String entryFileName(AppEntry entry) {
        String id = entry.id;
        String version = entry.version;
        if (!id.contains("_") && !TextUtils.isEmpty(version)) {
            return id + "_" + version;
        }
        return id;
    }

    /**
     * Close errors are ignored; the socket is discarded either way.
     */
    public static void closeQuietly(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    /**
     * Request with empty values for 16 fixed tags. It goes out as 1/7 after authentication, and
     * again from markReady when no serial has been stored.
     */
    public static TlvList buildPhoneInfoRequest() {
        int[] tags = {1, 2, 7, 9, 10, 17, 18, 22, 26, 29, 30, 31, 32, 33, 34, 35};
        TlvList payload = new TlvList();
        for (int i = 0; i < 16; i++) {
            payload.putValue(tags[i], new byte[0]);
        }
        return payload;
    }

    /**
     * DeviceInfo is rebuilt rather than changed in place, copying every field except the status
     * text and the four state flags.
     */
    public static DeviceInfo withStatus(DeviceInfo info, String status, boolean connected, boolean ready,
            boolean connecting, boolean authRequired) {
        return new DeviceInfo(info.device, info.address, info.name, info.uid, info.serial, status, info.batteryLevel,
                info.memoryMb, connected, ready, connecting, authRequired, info.appCount, info.watchfaceCount,
                info.fingerprints);
    }

    /**
     * Keeps only the last five characters for logs. Example: AA:BB:CC:DD:EE:FF becomes
     * **:**:**:**:EE:FF; null, empty or shorter strings become "unknown".
     */
    public static String maskAddress(String address) {
        if (!TextUtils.isEmpty(address) && address.length() >= 5) {
            return "**:**:**:**:" + address.substring(address.length() - 5);
        }
        return "unknown";
    }

    /**
     * Handles 1/14, the answer to the bond request: persists the session key, then continues
     * post-authentication setup, which only runs if onAuthResponse already marked the session
     * authenticated.
     */
    public final void onBondResponse(String address) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session != null) {
            byte[] authKey = session.authKey;
            if (authKey != null) {
                secretStore.saveAuthKey(authKey, address);
            }
            Log.i("NativeHuawei", "bond response accepted address=" + maskAddress(address));
            onAuthenticated(address);
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this process get
     * it.
     */
    public final void notifyDeviceChanged(String address) {
        Intent intent = new Intent("com.ixmelia.assistant.bridge.ACTION_DEVICE_CHANGED");
        intent.putExtra("device_address", address);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Final step of the capability handshake: the 1/53 reply marks the session ready.
     */
    public final void onConnectStatusResponse(String address, TlvList tlv) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session != null && session.authenticated) {
            Log.i("NativeHuawei",
                    "connect status response address=" + maskAddress(address) + " tlv=" + describeTlv(tlv));
            markReady(address, session, "connect status acknowledged");
        }
    }

    /**
     * Pre-authentication 1/22 request. It is skipped when the session has been replaced or the
     * status already arrived. If queuing fails, the step is abandoned and security negotiation
     * starts at once; otherwise a DelayedTask carrying this attempt number is posted 8 s out.
     */
    public final void requestDeviceStatus(String address, DeviceSession session, int attempt) {
        if (sessionsByAddress.get(address) == session && !session.deviceStatusReceived) {
            TlvList request = new TlvList();
            request.putValue(1, new byte[0]);
            boolean queued = sendCommand(address, (byte) 1, (byte) 22, request, false);
            AddressFormatter.log(context, "DeviceStatus request; attempt=" + attempt + "; queued=" + queued);
            if (!queued) {
                session.deviceStatusRequested = false;
                startSecurityNegotiation(address);
                return;
            }
            mainHandler.postDelayed(new DelayedTask(this, address, session, attempt, 1), 8000L);
        }
    }

    /**
     * Stores the 1/55 capability bitmap and derives two flags: bit 109 enables the multi-device
     * steps (setup device status and wear status), and bit 172 adds tag 3 to the account request.
     */
    public final void onExpandCapabilityResponse(String address, TlvList tlv) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session != null && session.authenticated) {
            session.expandCapabilityReceived = true;
            session.expandCapabilities = tlv.getValue(1);
            session.multiDeviceSupported = isBitSet(109, session.expandCapabilities);
            session.accountPairingOptimizationSupported = isBitSet(172, session.expandCapabilities);
            byte[] capabilities = session.expandCapabilities;
            Log.i("NativeHuawei", "expand capability response address=" + maskAddress(address) + " bytes="
                    + (capabilities == null ? 0 : capabilities.length) + " multiDeviceSupported="
                    + session.multiDeviceSupported + " accountPairingOptimizationSupported="
                    + session.accountPairingOptimizationSupported);
            requestAccount(address, session);
        }
    }

    /**
     * Account step (26/5). It is skipped to setting-related when the account commands are
     * unsupported or the send fails. An already-requested session returns without advancing,
     * leaving progress to the reply or the step timeout.
     */
    public final void requestAccount(String address, DeviceSession session) {
        if (!session.accountCommandSupported) {
            Log.i("NativeHuawei",
                    "Huawei account request skipped address=" + maskAddress(address) + " accountCommandSupported=false");
            requestSettingRelated(address, session);
            return;
        }
        if (session.accountRequested) {
            return;
        }
        String storedAccount = secretStore.getHuaweiAccount(address);
        boolean pairingOptimization = session.accountPairingOptimizationSupported;
        String account;
        if (storedAccount != null) {
            account = storedAccount.trim();
        } else {
            account = "";
        }
        TlvList request = new TlvList();
        // With no stored account, tag 1 carries a single zero byte rather than an empty value.
        if (account.isEmpty()) {
            request.putByte(1, (byte) 0);
        } else {
            request.putValue(1, account.getBytes(StandardCharsets.UTF_8));
        }
        if (pairingOptimization) {
            request.putByte(3, (byte) 1);
        }
        session.accountRequested = sendCommand(address, (byte) 26, (byte) 5, request, false);
        Log.i("NativeHuawei", "Huawei account request address=" + maskAddress(address)
                + " accountCommandSupported=true accountPairingOptimizationSupported="
                + session.accountPairingOptimizationSupported + " accountSentAsEmpty=" + TextUtils.isEmpty(storedAccount)
                + " storedAccountPresent=" + !TextUtils.isEmpty(storedAccount) + " sent=" + session.accountRequested);
        if (!session.accountRequested) {
            requestSettingRelated(address, session);
            return;
        }
        scheduleStepTimeout(address, session, new HandshakeStepTask(this, session, address, 4));
    }

    /**
     * Drives the upload exchange for service 40, where the watch leads: 2 answers the metadata, 3
     * asks for the file hash, 4 sends transfer parameters, 5 asks for a chunk, 6 acknowledges it,
     * 7 signals completion and 8 reports an error. Each step that waits on the watch re-arms the
     * upload watchdog.
     */
    public final void onUploadPacket(String address, PacketComponent packet) {
        TlvList tlv = packet.tlv;
        byte command = packet.commandId;
        ConcurrentHashMap uploads = this.uploadSessions;
        Command upload = (Command) uploads.get(address);
        if (upload == null) {
            Log.w("NativeHuawei", "upload packet without session address=" + maskAddress(address) + " command=0x"
                    + String.format(Locale.US, "%02X", Integer.valueOf(command & 0xff)) + " tlv=" + describeTlv(tlv));
            return;
        }
        String file = upload.file;
        byte type = upload.type;
        byte[] binary = upload.data;
        Handler handler = this.mainHandler;
        // Command 2 carries the result of the metadata sent by startUpload.
        if (command == 2) {
            int status = tlv.getTag127Int();
            Log.i("NativeHuawei", "upload metadata response address=" + maskAddress(address) + " result=" + status
                    + " type=" + (int) type + " file=" + file + " tlv=" + describeTlv(tlv));
            // 0 and 100000 are both accepted as success here and in the other result checks of
            // this method.
            if (status == 0 || status == 100000) {
                notifyInstallMessage("Watch accepted upload metadata.");
                handler.postDelayed(new TransferTimeoutTask(this, address, upload, 2), 12000L);
                return;
            }
            // For type 1, a file-exists answer drops the transfer and activates the copy already
            // on the watch; any other error, or file-exists on another type, fails the install.
            if (status != 140008 && status != 100008 || type != 1) {
                abortUpload(address);
                notifyInstallProgress(0, false);
                String message = describeUploadError(status);
                notifyInstallMessage(message);
                notifyInstallFailed(address, message);
                return;
            }
            uploads.remove(address);
            this.pendingUploads.remove(address);
            notifyInstallProgress(99, true);
            notifyInstallMessage("Watchface already exists. Activating it on the watch.");
            // Queued urgently so it goes to the front; if it cannot be queued, the recorded
            // operation is removed and the install fails.
            if (!operateWatchface(address, new ValueTriple(file, (byte) 1, true), true)) {
                watchfaceOperations.remove(address);
                notifyInstallProgress(0, false);
                notifyInstallMessage("Unable to activate existing watchface.");
                notifyInstallFailed(address, "Unable to activate existing watchface.");
            }
            return;
        }
        // Command 3: the watch names the file id and asks for the SHA-256 of the whole file,
        // returned as 40/3 with the id at tag 1 and the digest at tag 3.
        if (command == 3) {
            upload.fileId = (byte) tlv.getByte(1, 0);
            upload.hashRequested = true;
            Log.i("NativeHuawei", "upload hash request address=" + maskAddress(address) + " fileId="
                    + (upload.fileId & 0xff) + " tlv=" + describeTlv(tlv));
            byte fileId = upload.fileId;
            TlvList send = new TlvList();
            send.putByte(1, fileId);
            byte[] hash;
            try {
                hash = MessageDigest.getInstance("SHA-256").digest(binary);
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform must provide SHA-256, so a missing algorithm is raised as an
                // error rather than handled.
                throw new IllegalStateException("SHA-256 unavailable", e);
            }
            send.putValue(3, hash);
            if (!sendCommand(address, (byte) 40, (byte) 3, send, false)) {
                onTransportFailed(address, "Unable to send Huawei upload hash.");
                return;
            }
            scheduleUploadWatchdog(address, upload, "waiting for upload parameters");
            return;
        }
        ConcurrentHashMap sessions = sessionsByAddress;
        // Command 4: transfer parameters, with missing tags read as 0. A unitSize of 0 later makes
        // every chunk request end in the invalid-parameters failure.
        if (command == 4) {
            byte fileId = (byte) tlv.getByte(1, 0);
            int appWaitTimeMs = tlv.getInt2(3, 0);
            int unitSize = tlv.getInt2(5, 0);
            int maxApplyDataSize = tlv.getInt2(6, 0);
            int intervalMs = tlv.getInt2(7, 0);
            boolean noEncryption = tlv.getByte(9, 0) == 1;
            UploadParams params = new UploadParams();
            params.appWaitTimeMs = appWaitTimeMs;
            params.unitSize = unitSize;
            params.maxApplyDataSize = maxApplyDataSize;
            params.intervalMs = intervalMs;
            params.noEncryption = noEncryption;
            upload.params = params;
            upload.fileId = fileId;
            Log.i("NativeHuawei", "upload params address=" + maskAddress(address) + " fileId=" + (upload.fileId & 0xff)
                    + " appWaitTimeMs=" + upload.params.appWaitTimeMs + " unitSize=" + upload.params.unitSize
                    + " maxApplyDataSize=" + upload.params.maxApplyDataSize + " intervalMs=" + upload.params.intervalMs
                    + " noEncryption=" + upload.params.noEncryption + " tlv=" + describeTlv(tlv));
            DeviceSession session = (DeviceSession) sessions.get(address);
            boolean plain = upload.params.noEncryption;
            // An encrypted transfer needs the session key, so without one the upload stops before
            // the parameters are acknowledged.
            if (!plain && (session == null || session.authKey == null)) {
                abortUpload(address);
                notifyInstallMessage("Watch requested encrypted upload, but native session key is not ready.");
                notifyInstallFailed(address, "Watch requested encrypted upload, but native session key is not ready.");
                return;
            }
            byte ackFileId = upload.fileId;
            TlvList send = new TlvList();
            // The acknowledgement carries 100000 as a 4-byte tag 127 value plus the file id, and
            // for plain transfers repeats tag 9 = 1.
            send.putValue(127, ByteBuffer.allocate(4).putInt(100000).array());
            send.putByte(1, ackFileId);
            if (plain) {
                send.putByte(9, (byte) 1);
            }
            if (!sendCommand(address, (byte) 40, (byte) 4, send, false)) {
                onTransportFailed(address, "Unable to acknowledge Huawei upload parameters.");
                return;
            }
            upload.progress = Math.max(upload.progress, Math.max(0, Math.min(100, 0)));
            notifyInstallProgress(upload.progress, false);
            scheduleUploadWatchdog(address, upload, "waiting for the first upload chunk request");
            return;
        }
        // Command 5: the watch asks for length bytes at offset, both clamped to the file. Example:
        // a 200000-byte file, offset 50000 and length 4096 give chunkSize 4096 and progress 25%;
        // an offset at or past the end gives chunkSize 0 and aborts.
        if (command == 5) {
            int requestedOffset = tlv.getInt2(2, 0);
            int requestedLength = tlv.getInt2(3, 0);
            upload.offset = Math.max(0, Math.min(binary.length, requestedOffset));
            upload.chunkSize = Math.max(0, Math.min(requestedLength, binary.length - upload.offset));
            int percent;
            if (binary.length > 0) {
                percent = Math.round(upload.offset * 100.0F / binary.length);
            } else {
                percent = 0;
            }
            Log.d("NativeHuawei", "upload chunk request address=" + maskAddress(address) + " offset=" + upload.offset
                    + " chunkSize=" + upload.chunkSize + " progress=" + percent + " frameDelayMs=0 tlv="
                    + describeTlv(tlv));
            // Progress never moves backwards, even when the watch asks for an earlier offset
            // again.
            upload.progress = Math.max(upload.progress, Math.max(0, Math.min(100, percent)));
            notifyInstallProgress(upload.progress, false);
            if (upload.chunkSize <= 0) {
                abortUpload(address);
                String message = "Watch requested an empty upload chunk at " + percent + "%.";
                notifyInstallMessage(message);
                notifyInstallFailed(address, message);
                return;
            }
            UploadParams params = upload.params;
            // Chunks are only built once command 4 supplied parameters with a positive unitSize.
            if (params != null && params.unitSize > 0) {
                DeviceSession session = (DeviceSession) sessions.get(address);
                int maxSliceSize;
                if (session != null) {
                    maxSliceSize = session.sliceSize;
                } else {
                    // 244 is used as the frame slice size when the session is gone.
                    maxSliceSize = 244;
                }
                boolean plain = upload.params.noEncryption;
                int unitSize = upload.params.unitSize;
                ArrayList frames;
                // Plain path: the chunk is cut into unitSize slices, each prefixed with file id,
                // part number and a 4-byte absolute offset. Example: unitSize 1000 and a 2500-byte
                // chunk at offset 10000 give parts 0, 1 and 2 at offsets 10000, 11000 and 12000
                // with 1000, 1000 and 500 data bytes, each payload 6 bytes longer.
                if (plain) {
                    int offset = upload.offset;
                    int length = upload.chunkSize;
                    byte fileId = upload.fileId;
                    if (offset >= 0 && offset < binary.length && length > 0 && unitSize > 0) {
                        byte[] data = Arrays.copyOfRange(binary, offset, Math.min(binary.length, length + offset));
                        frames = new ArrayList<>();
                        int position = 0;
                        byte partId = 0;
                        while (position < data.length) {
                            int sliceLength = Math.min(unitSize, data.length - position);
                            ByteBuffer payload = ByteBuffer.allocate(sliceLength + 6);
                            payload.put(fileId);
                            payload.put(partId);
                            payload.putInt(offset + position);
                            payload.put(data, position, sliceLength);
                            // Each slice payload becomes one or more 40/6 frames no larger than
                            // the session's slice size.
                            frames.addAll(AddressFormatter.buildFrames((byte) 40, (byte) 6, payload.array(), maxSliceSize));
                            position += sliceLength;
                            partId++;
                        }
                    } else {
                        frames = new ArrayList<>();
                    }
                    Log.d("NativeHuawei", "Huawei upload transaction address=" + maskAddress(address) + " offset="
                            + upload.offset + " bytes=" + upload.chunkSize + " frames=" + frames.size());
                } else {
                    // Encrypted path: the same slicing, but each payload is encrypted with the
                    // session key and a nonce built from the session counter, then wrapped in tags
                    // 124, 125 and 126 as sendCommand does.
                    byte[] authKey;
                    if (session != null && (authKey = session.authKey) != null) {
                        long encryptCounter = session.encryptionCounter;
                        int offset = upload.offset;
                        int length = upload.chunkSize;
                        byte fileId = upload.fileId;
                        int encryptMethod = session.encryptMethod;
                        int supportType = session.deviceSupportType;
                        if (offset >= 0 && (offset < binary.length && length > 0 && unitSize > 0)) {
                            byte[] data = Arrays.copyOfRange(binary, offset, Math.min(binary.length, length + offset));
                            frames = new ArrayList<>();
                            byte partId = 0;
                            int position = 0;
                            while (position < data.length) {
                                int sliceLength = Math.min(unitSize, data.length - position);
                                ByteBuffer plainPayload = ByteBuffer.allocate(sliceLength + 6);
                                plainPayload.put(fileId);
                                byte nextPartId = (byte) (partId + 1);
                                plainPayload.put(partId);
                                plainPayload.putInt(offset + position);
                                plainPayload.put(data, position, sliceLength);
                                byte[] nonce = AddressFormatter.buildNonce(supportType, encryptCounter);
                                byte[] encrypted = AddressFormatter.transform(1, plainPayload.array(), authKey, nonce,
                                        encryptMethod, supportType);
                                // One failed encryption discards the whole chunk; the empty frame
                                // list leads to the send-failure branch below.
                                if (encrypted == null) {
                                    frames = new ArrayList<>();
                                    break;
                                }
                                // Except under support type 4 the counter advances from each nonce
                                // used, so consecutive slices get different nonces; the final
                                // value is written back to the session after the loop.
                                if (supportType != 4) {
                                    encryptCounter = AddressFormatter.counterFrom(nonce);
                                }
                                TlvList wrapped = new TlvList();
                                wrapped.putByte(124, (byte) 1);
                                wrapped.putValue(125, nonce);
                                wrapped.putValue(126, encrypted);
                                frames.addAll(AddressFormatter.buildFrames((byte) 40, (byte) 6, wrapped.encode(), maxSliceSize));
                                position += sliceLength;
                                partId = nextPartId;
                            }
                        } else {
                            frames = new ArrayList<>();
                        }
                        if (session.deviceSupportType != 4) {
                            session.encryptionCounter = encryptCounter;
                        }
                    } else {
                        frames = new ArrayList<>();
                    }
                }
                if (!frames.isEmpty()) {
                    DeviceSession current = (DeviceSession) sessions.get(address);
                    // Frames are queued with the link interval as the pause after each frame and
                    // no pause between pieces of one frame.
                    if (writeFrames(address, frames, 0L, current != null ? Math.max(0L, current.linkIntervalMs) : 0L)) {
                        scheduleUploadWatchdog(address, upload, "waiting for the watch to acknowledge upload data");
                        notifyInstallMessage("Uploading package... " + percent + "% confirmed");
                        return;
                    }
                }
                abortUpload(address);
                notifyInstallMessage("Unable to send upload chunk.");
                notifyInstallFailed(address, "Unable to send upload chunk.");
                return;
            }
            abortUpload(address);
            notifyInstallMessage("Watch did not provide valid upload parameters.");
            notifyInstallFailed(address, "Watch did not provide valid upload parameters.");
            return;
        }
        // Command 6 acknowledges the last chunk; any non-success status aborts the transfer.
        if (command == 6) {
            int status = tlv.getTag127Int();
            Log.v("NativeHuawei",
                    "upload chunk ack address=" + maskAddress(address) + " result=" + status + " tlv=" + describeTlv(tlv));
            if (status != 0 && status != 100000) {
                abortUpload(address);
                String message = "Watch rejected Huawei upload data (" + status + ").";
                notifyInstallProgress(0, false);
                notifyInstallMessage(message);
                notifyInstallFailed(address, message);
                return;
            }
            scheduleUploadWatchdog(address, upload, "waiting for the next upload chunk request");
            return;
        }
        // Command 7: the watch has all data. It is acknowledged with 100000 before local state
        // changes, and a failed acknowledgement is handled as a transport failure.
        if (command == 7) {
            Log.i("NativeHuawei", "upload result request address=" + maskAddress(address) + " fileId="
                    + (upload.fileId & 0xff) + " type=" + type + " tlv=" + describeTlv(tlv));
            byte fileId = upload.fileId;
            TlvList send = new TlvList();
            send.putValue(127, ByteBuffer.allocate(4).putInt(100000).array());
            send.putByte(1, fileId);
            if (!sendCommand(address, (byte) 40, (byte) 7, send, false)) {
                onTransportFailed(address, "Unable to acknowledge Huawei upload completion.");
                return;
            }
            recoveryActions.remove(address);
            uploads.remove(address);
            incrementFailureCount(address);
            // Only type 6 is reported finished here; other types move to installingWatchfaces and
            // get a TransferTimeoutTask 90 s out while waiting for the 39/5 confirmation.
            if (type != 6) {
                this.installingWatchfaces.put(address, upload);
                notifyInstallProgress(99, true);
                notifyInstallMessage("Transfer complete. Waiting for watch confirmation.");
                handler.postDelayed(new TransferTimeoutTask(this, address, upload, 0), 90000L);
                return;
            }
            notifyInstallProgress(100, false);
            notifyInstallMessage("Transfer complete. The watch is installing the package.");
            notifyInstallFinished(address);
            int failuresAtCompletion = getFailureCount(address);
            for (long delay : HuaweiNativeBridge.longRetryDelays) {
                handler.postDelayed(new DelayedStateCheck(this, address, failuresAtCompletion, 0), delay);
            }
        } else if (command == 8) {
            int status = tlv.getTag127Int();
            Log.w("NativeHuawei",
                    "upload device response address=" + maskAddress(address) + " code=" + status + " tlv=" + describeTlv(tlv));
            abortUpload(address);
            String message = describeUploadError(status);
            notifyInstallMessage(message);
            notifyInstallFailed(address, message);
        }
    }

    /**
     * Marks link parameters requested once per session; a repeat call for the same session
     * returns, while a missing session passes through to requestLinkParams, which then sends
     * nothing.
     */
    public final void startLinkParams(String address) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session != null && !session.linkParamsRequested) {
            session.linkParamsRequested = true;
        } else if (session != null) {
            return;
        }
        Log.d("NativeHuawei", "send LinkParams request address=" + maskAddress(address));
        requestLinkParams(address, session, 1);
    }

    /**
     * Completion handler for one GATT write; writeNext calls it when a write cannot start and
     * posts a WriteTimeoutTask with the same attempt number. The attempt must equal
     * writeGeneration, so a late report for an earlier write is ignored. Success removes the chunk
     * and continues; failure keeps it at the head, until its fourth try fails, which closes the
     * session and fails the transport.
     */
    public final void onWriteComplete(DeviceSession session, int attempt, boolean success, String reason) {
        PendingChunk attempted;
        boolean fatal = false;
        synchronized (session.writeQueue) {
            if (session.closed || !session.writeInFlight || session.writeGeneration != attempt) {
                return;
            }
            attempted = session.currentWrite;
            session.writeInFlight = false;
            session.currentWrite = null;
            if (attempted == null) {
                return;
            }
            if (success) {
                // The chunk is normally still the head; remove covers a queue that changed
                // meanwhile.
                if (session.writeQueue.peek() == attempted) {
                    session.writeQueue.poll();
                } else {
                    session.writeQueue.remove(attempted);
                }
                // After the last piece of a frame, the next GATT write waits for the link
                // interval, enforced by the delay check in writeNext.
                if (attempted.isLast && session.gatt != null) {
                    session.nextWriteTimeMs = SystemClock.elapsedRealtime() + Math.max(0L, session.linkIntervalMs);
                }
            } else {
                // attempts was incremented in writeNext before the write, so the fourth failed try
                // is the fatal one.
                if (attempted.attempts >= 4) {
                    fatal = true;
                }
                if (fatal) {
                    session.closed = true;
                }
            }
        }
        if (success) {
            writeNext(session);
            return;
        }
        if (fatal) {
            onTransportFailed(session.address, "Huawei Bluetooth write failed: " + reason + ".");
            return;
        }
        Log.w("NativeHuawei", "retrying characteristic write address=" + maskAddress(session.address) + " attempt="
                + (attempted.attempts + 1) + "/4 reason=" + reason);
        // The chunk stays at the head with its attempt count kept; the retry is deferred 60 ms
        // through a DeviceStateRunnable.
        mainHandler.postDelayed(new DeviceStateRunnable(this, session, 1), 60L);
    }

    /**
     * Sends the failure broadcast and then the generic device-changed broadcast, so device screens
     * refresh as well.
     */
    public final void notifyInstallFailed(String address, String message) {
        Intent intent = new Intent("com.ixmelia.assistant.bridge.ACTION_INSTALL_FAILED");
        intent.putExtra("device_address", address);
        intent.putExtra("message", message);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        notifyDeviceChanged(address);
    }

    /**
     * Handles 1/40, one step of the key exchange begun by startHiChain. The reply is either a bare
     * tag 4 flag, read as step 4, or JSON in tag 1 whose payload fields choose the step: isoSalt
     * for 1, returnCodeMac for 2, encAuthToken for 3. Each valid step sends the next message as
     * 1/40; a failed check marks authentication required.
     */
    public final void onHiChainResponse(String address, TlvList tlv) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session == null || session.hiChain == null) {
            return;
        }
        FrameData response;
        // A nonzero tag 4 is read as step 4 without payload fields.
        if (tlv.getByte(4, 0) != 0) {
            response = new FrameData((byte) 4, null, null, null, null, 0);
        } else {
            String json = tlv.getString(1);
            if (json != null) {
                try {
                    JSONObject payload = new JSONObject(json).getJSONObject("payload");
                    int errorCode = payload.optInt("errorCode", 0);
                    if (payload.has("isoSalt")) {
                        response = new FrameData((byte) 1, HiChainMessages.fromHex(payload.getString("isoSalt")),
                                HiChainMessages.fromHex(payload.getString("peerAuthId")),
                                HiChainMessages.fromHex(payload.getString("token")), null, errorCode);
                    } else if (payload.has("returnCodeMac")) {
                        response = new FrameData((byte) 2, null, null,
                                HiChainMessages.fromHex(payload.getString("returnCodeMac")), null, errorCode);
                    } else if (payload.has("encAuthToken")) {
                        response = new FrameData((byte) 3, HiChainMessages.fromHex(payload.getString("nonce")), null,
                                null, HiChainMessages.fromHex(payload.getString("encAuthToken")), errorCode);
                    } else {
                        response = null;
                    }
                } catch (JSONException | IllegalArgumentException e) {
                    response = null;
                }
            } else {
                response = null;
            }
        }
        HuaweiDeviceStore store = secretStore;
        if (response != null) {
            byte[] token = response.token;
            byte step = response.step;
            int errorCode = response.errorCode;
            if (errorCode == 0) {
                Log.i("NativeHuawei", "HiChain response address=" + maskAddress(address) + " step=" + (int) step
                        + " errorCode=" + errorCode + " operationCode=" + (int) session.hiChain.operationCode);
                TlvList next;
                // Step 1 checks the watch's token. The pre-shared key is SHA-256 of the PIN's hex
                // text under operation 1, or the stored key under operation 2; sharedKey =
                // HMAC-SHA256(psk, seed), and the expected token is HMAC-SHA256(sharedKey,
                // peerSalt | ownSalt | ownAuthId | peerAuthId).
                if (step == 1) {
                    SessionKeys hiChain = session.hiChain;
                    boolean valid = false;
                    byte[] peerAuthId = response.peerAuthId;
                    byte[] peerSalt = response.isoSalt;
                    if (peerAuthId != null && peerSalt != null && token != null) {
                        hiChain.peerAuthId = peerAuthId;
                        byte[] authId = hiChain.authId;
                        byte[] isoSalt = hiChain.isoSalt;
                        hiChain.peerIsoSalt = peerSalt;
                        byte[] psk;
                        if (hiChain.operationCode == 1) {
                            byte[] pin = hiChain.pin;
                            if (pin != null && pin.length != 0) {
                                try {
                                    psk = AddressFormatter.sha256(
                                            AddressFormatter.toHex(pin).getBytes(StandardCharsets.UTF_8));
                                } catch (NoSuchAlgorithmException e) {
                                    psk = null;
                                }
                            } else {
                                psk = null;
                            }
                        } else {
                            psk = hiChain.storedKey;
                        }
                        if (psk != null) {
                            byte[] sharedKey = null;
                            try {
                                sharedKey = AddressFormatter.hmacSha256(psk, hiChain.seed);
                            } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                            }
                            hiChain.sharedKey = sharedKey;
                            if (sharedKey != null) {
                                byte[] tokenInput = ByteBuffer.allocate(hiChain.peerIsoSalt.length + isoSalt.length
                                        + authId.length + hiChain.peerAuthId.length).put(hiChain.peerIsoSalt)
                                        .put(isoSalt).put(authId).put(hiChain.peerAuthId).array();
                                byte[] expectedToken = null;
                                try {
                                    expectedToken = AddressFormatter.hmacSha256(hiChain.sharedKey, tokenInput);
                                } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                                }
                                // Arrays.equals also gives false when the HMAC failed and
                                // expectedToken is null.
                                valid = Arrays.equals(expectedToken, token);
                            }
                        }
                    }
                    if (!valid) {
                        Log.w("NativeHuawei", "HiChain step1 validation failed address=" + maskAddress(address));
                        markAuthenticationRequired(address);
                        return;
                    }
                    // Our own token uses the mirrored order ownSalt | peerSalt | peerAuthId |
                    // ownAuthId under the same shared key.
                    SessionKeys keys = session.hiChain;
                    byte[] sharedKey = keys.sharedKey;
                    byte[] isoSalt = keys.isoSalt;
                    byte[] authId = keys.authId;
                    next = null;
                    if (sharedKey != null && keys.peerIsoSalt != null && keys.peerAuthId != null) {
                        byte[] tokenInput = ByteBuffer.allocate(isoSalt.length + keys.peerIsoSalt.length
                                + keys.peerAuthId.length + authId.length).put(isoSalt).put(keys.peerIsoSalt)
                                .put(keys.peerAuthId).put(authId).array();
                        byte[] ownToken = null;
                        try {
                            ownToken = AddressFormatter.hmacSha256(keys.sharedKey, tokenInput);
                        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                        }
                        if (ownToken != null) {
                            try {
                                JSONObject message = HiChainMessages.wrapMessage(keys, 2, HiChainMessages.buildVersionInfo()
                                        .put("peerAuthId", HiChainMessages.toHex(authId))
                                        .put("token", HiChainMessages.toHex(ownToken)));
                                if (keys.operationCode == 2) {
                                    message.put("isDeviceLevel", false);
                                }
                                next = HiChainMessages.buildEnvelope(keys, message);
                            } catch (JSONException e) {
                                next = null;
                            }
                        }
                    }
                } else if (step != 2) {
                    // Step 3: the watch returns a key encrypted under the session key; decrypting
                    // it with the nonce and the challenge from step 2 gives the long-term key,
                    // stored in the session and persisted before the step 4 message goes out.
                    if (step == 3) {
                        SessionKeys hiChain = session.hiChain;
                        byte[] nonce = response.nonce;
                        byte[] encAuthToken = response.encAuthToken;
                        byte[] decrypted;
                        boolean valid;
                        if (nonce != null && encAuthToken != null && hiChain.sessionKey != null
                                && hiChain.challenge != null && (decrypted = AddressFormatter.aesGcm(2, encAuthToken,
                                hiChain.sessionKey, nonce, hiChain.challenge)) != null) {
                            hiChain.storedKey = decrypted;
                            valid = true;
                        } else {
                            valid = false;
                        }
                        if (!valid) {
                            Log.w("NativeHuawei", "HiChain step3 validation failed address=" + maskAddress(address));
                            markAuthenticationRequired(address);
                            return;
                        }
                        byte[] authKey = session.hiChain.storedKey;
                        session.authKey = authKey;
                        if (authKey != null) {
                            store.saveAuthKey(authKey, address);
                        }
                        byte[] persisted = store.loadAuthKey(address);
                        Log.i("NativeHuawei", "HiChain step3 accepted address=" + maskAddress(address)
                                + " savedSecretKey=" + (session.authKey != null) + " savedKeyId="
                                + keyFingerprint(session.authKey) + " persisted="
                                + Arrays.equals(session.authKey, persisted));
                        next = HiChainMessages.buildEncryptedMessage(session.hiChain, 4);
                    } else {
                        // Step 4 under operation 1 ends the PIN exchange and restarts as operation
                        // 2, which now takes the key saved in step 3 as its stored key.
                        if (step == 4) {
                            SessionKeys hiChain = session.hiChain;
                            if (hiChain.operationCode == 1) {
                                Log.i("NativeHuawei", "HiChain bind phase requested address=" + maskAddress(address));
                                startHiChain(false, address);
                                return;
                            }
                            // Step 4 under operation 2: the traffic key is derived by HKDF from
                            // the exchange's session key with ownSalt | peerSalt as salt; it
                            // replaces only the session's key, not the persisted one.
                            byte[] isoSalt = hiChain.isoSalt;
                            byte[] returnKey;
                            if (hiChain.sessionKey != null && hiChain.peerIsoSalt != null) {
                                byte[] salt = ByteBuffer.allocate(isoSalt.length + hiChain.peerIsoSalt.length)
                                        .put(isoSalt).put(hiChain.peerIsoSalt).array();
                                returnKey = AddressFormatter.hkdf(hiChain.sessionKey, salt,
                                        HiChainMessages.RETURN_KEY_LABEL);
                            } else {
                                returnKey = null;
                            }
                            if (returnKey != null) {
                                session.authKey = returnKey;
                                Log.i("NativeHuawei", "HiChain bind return key activated for current session address="
                                        + maskAddress(address) + " sessionKeyId=" + keyFingerprint(returnKey)
                                        + " persistedKeyId=" + keyFingerprint(store.loadAuthKey(address)));
                            }
                            // The session counts as authenticated only once it holds a traffic
                            // key.
                            if (!session.authenticated && session.authKey != null) {
                                session.authenticated = true;
                            }
                            if (session.authenticated) {
                                // Transaction encryption is off only for devices matched by
                                // isHonorGsPro.
                                session.transactionCrypted = !isHonorGsPro(address);
                                Log.i("NativeHuawei", "native authenticated address=" + maskAddress(address)
                                        + " transactionCrypted=" + session.transactionCrypted);
                                onAuthenticated(address);
                            }
                            return;
                        }
                        next = null;
                    }
                } else {
                    // Step 2: the watch's returnCodeMac must equal HMAC-SHA256(sharedKey, four
                    // zero bytes).
                    SessionKeys hiChain = session.hiChain;
                    byte[] sharedKey;
                    boolean valid;
                    if (token != null && (sharedKey = hiChain.sharedKey) != null) {
                        byte[] expected = null;
                        try {
                            expected = AddressFormatter.hmacSha256(sharedKey, new byte[]{0, 0, 0, 0});
                        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                        }
                        valid = Arrays.equals(expected, token);
                    } else {
                        valid = false;
                    }
                    if (!valid) {
                        Log.w("NativeHuawei", "HiChain step2 validation failed address=" + maskAddress(address));
                        markAuthenticationRequired(address);
                        return;
                    }
                    SessionKeys keys = session.hiChain;
                    // Operation 2 answers with buildEncryptedMessage's step 3. Operation 1 first
                    // makes sure a session key exists, then sends a random 16-byte challenge
                    // encrypted under it with a random 12-byte nonce, keeping the challenge to
                    // decrypt step 3.
                    if (keys.operationCode != 1) {
                        next = HiChainMessages.buildEncryptedMessage(keys, 3);
                    } else if (HiChainMessages.ensureSessionKey(keys)) {
                        byte[] nonce = new byte[12];
                        keys.challenge = new byte[16];
                        new SecureRandom().nextBytes(nonce);
                        new SecureRandom().nextBytes(keys.challenge);
                        byte[] encData = AddressFormatter.aesGcm(1, keys.challenge, keys.sessionKey, nonce,
                                HiChainMessages.EXCHANGE_LABEL);
                        if (encData != null) {
                            try {
                                next = HiChainMessages.buildEnvelope(keys, HiChainMessages.wrapMessage(keys, 3,
                                        HiChainMessages.buildVersionInfo().put("nonce", HiChainMessages.toHex(nonce))
                                                .put("encData", HiChainMessages.toHex(encData))));
                            } catch (JSONException e) {
                                next = null;
                            }
                        } else {
                            next = null;
                        }
                    } else {
                        next = null;
                    }
                }
                if (next != null) {
                    sendCommand(address, (byte) 1, (byte) 40, next, false);
                }
                return;
            }
        }
        // Error path for a nonzero errorCode or an unparsable reply; only the first 96 characters
        // of the JSON are logged.
        byte[] type = tlv.getValue(4);
        String data = tlv.getString(1);
        String prefix;
        if (TextUtils.isEmpty(data)) {
            prefix = "";
        } else if (data.length() > 96) {
            prefix = data.substring(0, 96);
        } else {
            prefix = data;
        }
        Log.w("NativeHuawei", "HiChain response error address=" + maskAddress(address) + " responsePresent="
                + (response != null) + " errorCode=" + (response != null ? response.errorCode : -1) + " type="
                + (type != null && type.length > 0 ? String.format(Locale.US, "0x%02X", Byte.valueOf(type[0]))
                : "missing") + " dataLength=" + (data != null ? data.length() : -1) + " dataPrefix=" + prefix);
        SessionKeys hiChain = session.hiChain;
        // When a stored key was in use (operation 2) and rejected, the stored key and PIN are
        // wiped from preferences and memory, the session is closed, the device shows a rebinding
        // status and a deferred action is posted 800 ms later. Any other failure just marks
        // authentication required.
        if (hiChain != null && hiChain.operationCode == 2 && session.authKey != null) {
            BluetoothDevice device = getRemoteDevice(address);
            int bondState = device != null ? device.getBondState() : 10;
            Log.w("NativeHuawei", "stored HiChain key rejected; retrying protocol pairing address="
                    + maskAddress(address) + " androidBondState=" + bondState);
            String normalized = HuaweiDeviceStore.normalizeAddress(address);
            ((SharedPreferences) store.target).edit().remove("auth_key_" + normalized).remove("pin_" + normalized)
                    .apply();
            this.storedPinsByAddress.remove(address);
            session.authKey = null;
            session.pinCode = null;
            session.hiChain = null;
            session.pinRequested = false;
            DeviceRegistry registry = this.deviceStore;
            DeviceInfo info = registry.getDevice(address);
            closeSession(true, address);
            if (info != null) {
                registry.addDevice(withStatus(info, "Rebinding authentication", false, false, true, false));
                notifyDeviceChanged(address);
            }
            mainHandler.postDelayed(new DeferredBridgeAction(this, address, 0), 800L);
            return;
        }
        markAuthenticationRequired(address);
    }

    public final void notifyInstallFinished(String address) {
        Intent intent = new Intent("com.ixmelia.assistant.bridge.ACTION_INSTALL_FINISHED");
        intent.putExtra("device_address", address);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        notifyDeviceChanged(address);
    }

    /**
     * Reads 1/1 link parameters into the session, keeping current values for missing tags. Tag 5
     * carries the auth version in byte 1 and, when at least 18 bytes long, a 16-byte server nonce
     * in bytes 2 to 17; a shorter or missing tag 5 clears the nonce, which then stops
     * sendAuthRequest.
     */
    public final void onLinkParamsResponse(String address, TlvList tlv) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session == null) {
            return;
        }
        session.linkParamsReceived = true;
        AddressFormatter.log(context, "LinkParams response; tags=" + tlv.getTags());
        session.protocolVersion = tlv.getByte(1, session.protocolVersion);
        session.sliceSize = tlv.getShort2(2, session.sliceSize);
        session.mtu = tlv.getShort2(3, session.mtu);
        session.linkIntervalMs = tlv.getShort2(4, session.linkIntervalMs);
        byte[] authInfo = tlv.getValue(5);
        int authVersion = session.authVersion;
        session.authVersion = authInfo != null && authInfo.length > 1 ? authInfo[1] & 0xff : authVersion;
        byte[] serverNonce;
        if (authInfo != null && authInfo.length >= 18) {
            serverNonce = new byte[16];
            System.arraycopy(authInfo, 2, serverNonce, 0, 16);
        } else {
            serverNonce = null;
        }
        session.serverNonce = serverNonce;
        session.deviceSupportType = tlv.getByte(7, session.deviceSupportType);
        session.authAlgorithm = tlv.getByte(8, session.authAlgorithm);
        session.bondState = tlv.getByte(9, session.bondState);
        session.encryptMethod = tlv.getByte(12, session.encryptMethod);
        AddressFormatter.log(context, "LinkParams parsed; mtu=" + session.mtu + "; intervalMs=" + session.linkIntervalMs
                + "; authVersion=" + session.authVersion + "; noncePresent=" + (session.serverNonce != null));
        Log.i("NativeHuawei", "LinkParams address=" + maskAddress(address) + " protocolVersion="
                + session.protocolVersion + " sliceSize=" + session.sliceSize + " mtu=" + session.mtu + " intervalMs="
                + session.linkIntervalMs + " authVersion=" + session.authVersion + " deviceSupportType="
                + session.deviceSupportType + " authAlgorithm=" + session.authAlgorithm + " bondState="
                + session.bondState + " encryptMethod=" + session.encryptMethod + " hasServerNonce="
                + (session.serverNonce != null));
    }

    public final void notifyInstallMessage(String message) {
        Intent intent = new Intent("com.ixmelia.assistant.bridge.ACTION_INSTALL_MESSAGE");
        intent.putExtra("message", message);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Entry point for each complete packet. A packet with tag 124 is decrypted when the session
     * holds a key and replaced by one parsed from the plaintext; if decryption fails the original
     * packet is dispatched. Service 1 goes to onDeviceConfigPacket, 42 covers apps, 39 watchfaces,
     * 37 storage, 40 uploads and 26/5 the account step.
     */
    public final void onPacket(String address, DeviceSession session, PacketComponent packet) {
        PacketComponent current = packet;
        if (!session.authenticated) {
            AddressFormatter.log(this.context, "protocol packet; service=" + (packet.serviceId & 0xff) + "; command="
                    + (packet.commandId & 0xff) + "; tags=" + packet.tlv.getTags());
        }
        Locale locale = Locale.US;
        Log.v("NativeHuawei", "rx packet address=" + maskAddress(address) + " service=0x"
                + String.format(locale, "%02X", Integer.valueOf(packet.serviceId & 0xff)) + " command=0x"
                + String.format(locale, "%02X", Integer.valueOf(packet.commandId & 0xff)) + " encrypted="
                + packet.tlv.hasTag(124));
        if (packet.tlv.hasTag(124) && session.authKey != null) {
            byte[] nonce = packet.tlv.getValue(125);
            byte[] encrypted = packet.tlv.getValue(126);
            if (nonce != null && encrypted != null) {
                byte[] decrypted = AddressFormatter.transform(2, encrypted, session.authKey, nonce,
                        session.encryptMethod, session.deviceSupportType);
                if (decrypted != null) {
                    Log.d("NativeHuawei", "transaction decrypt ok address=" + maskAddress(address) + " service=0x"
                            + String.format(locale, "%02X", Integer.valueOf(packet.serviceId & 0xff)) + " command=0x"
                            + String.format(locale, "%02X", Integer.valueOf(packet.commandId & 0xff)));
                    // The rebuilt payload puts service and command ids in front, matching the
                    // layout of unencrypted payloads.
                    byte[] payload = new byte[decrypted.length + 2];
                    payload[0] = packet.serviceId;
                    payload[1] = packet.commandId;
                    System.arraycopy(decrypted, 0, payload, 2, decrypted.length);
                    current = new PacketComponent(packet.serviceId, packet.commandId, TlvList.parse(decrypted), payload,
                            packet.sliceFlag, packet.sliceIndex);
                }
            }
        }
        byte service = current.serviceId;
        if (service == 1) {
            onDeviceConfigPacket(address, current, locale);
            return;
        }
        // 42/3 app list: each nested entry under tags 129 and 130 becomes an AppEntry keyed by
        // package name or, failing that, app name; entries with neither are dropped.
        if (service == 42 && current.commandId == 3) {
            TlvList list = current.tlv;
            DeviceRegistry registry = this.deviceStore;
            DeviceInfo info = registry.getDevice(address);
            if (info != null) {
                ArrayList apps = new ArrayList<>();
                ArrayList entries = list.getNestedLists(129, 130);
                int size = entries.size();
                int i = 0;
                while (i < size) {
                    TlvList entry = (TlvList) entries.get(i);
                    i++;
                    String packageName = entry.getString(3);
                    String version = entry.getString(4);
                    int appSize = entry.getInt2(5, 0);
                    String appName = entry.getString(6);
                    int versionCode = entry.getInt2(9, 0);
                    int appType = entry.getByte(13, -1);
                    String id;
                    if (!TextUtils.isEmpty(packageName)) {
                        id = packageName;
                    } else {
                        id = appName;
                    }
                    if (!TextUtils.isEmpty(id)) {
                        if (TextUtils.isEmpty(appName)) {
                            appName = id;
                        }
                        ArrayList details = new ArrayList<>();
                        if (!TextUtils.equals(appName, packageName) && !TextUtils.isEmpty(packageName)) {
                            details.add(packageName);
                        }
                        if (versionCode > 0) {
                            details.add("versionCode " + versionCode);
                        }
                        if (appType >= 0) {
                            details.add("type " + appType);
                        }
                        long entrySize = appSize;
                        String detailText = joinNonEmpty(details);
                        apps.add(new AppEntry(1, id, appName, version, entrySize, detailText, null, false, false));
                    }
                }
                // An empty reply without tag 129 is ignored while a count is already known
                // (appCount 0 or more), so such a reply does not wipe the stored list.
                if (apps.isEmpty() && !list.hasTag(129) && info.appCount >= 0) {
                    Log.d("NativeHuawei", "app list empty response ignored address=" + maskAddress(address));
                } else {
                    Log.i("NativeHuawei", "app list address=" + maskAddress(address) + " apps=" + apps.size());
                    registry.updateList(address, 1, apps);
                    notifyDeviceChanged(address);
                }
            }
            // Releases the queue owner whatever the outcome, so the next queued command can be
            // sent.
            completeCommand(address, current.serviceId, current.commandId);
            return;
        }
        // 42/1 delete result. The package name comes from the active queue owner, the only place
        // the delete keeps it.
        if (service == 42 && current.commandId == 1) {
            Log.i("NativeHuawei", "app delete response address=" + maskAddress(address) + " tlv=" + describeTlv(current.tlv));
            int result = current.tlv.getTag127Int();
            WriteQueue waiter = (WriteQueue) this.commandQueues.get(address);
            String packageName = null;
            if (waiter != null) {
                synchronized (waiter) {
                    PendingCommand active = waiter.owner;
                    if (active != null && active.serviceId == 42 && active.commandId == 1) {
                        packageName = active.packageName;
                    }
                }
            }
            Log.i("NativeHuawei", "app delete result address=" + maskAddress(address) + " package="
                    + (!TextUtils.isEmpty(packageName) ? packageName : "unknown") + " result=" + result);
            // Busy results (100004 or 10004) with a known package start recoverBusyOperation; any
            // other failure shows a toast and posts a delayed state check.
            if (result != 0 && result != 100000) {
                if (result != 100004 && result != 10004 || TextUtils.isEmpty(packageName)) {
                    int failuresAtDelete = getFailureCount(address);
                    for (long delay : HuaweiNativeBridge.shortRetryDelays) {
                        mainHandler.postDelayed(new DelayedStateCheck(this, address, failuresAtDelete, 0), delay);
                    }
                    Toast.makeText(this.context, "\u5220\u9664\u5e94\u7528\u5931\u8d25: " + result, Toast.LENGTH_SHORT).show();
                } else {
                    recoverBusyOperation(address, new PendingRequest(2, null, packageName));
                }
            } else {
                // Success drops any pending recovery and removes the package from the stored app
                // list without waiting for a new list.
                this.recoveryActions.remove(address);
                if (!TextUtils.isEmpty(packageName)) {
                    DeviceRegistry registry = this.deviceStore;
                    ArrayList old = registry.getList(1, address);
                    if (!old.isEmpty()) {
                        ArrayList updated = new ArrayList<>();
                        int size = old.size();
                        int i = 0;
                        while (i < size) {
                            AppEntry item = (AppEntry) old.get(i);
                            i++;
                            if (!TextUtils.equals(item.id, packageName)) {
                                updated.add(item);
                            }
                        }
                        registry.updateList(address, 1, updated);
                        notifyDeviceChanged(address);
                    }
                }
                int failuresAtDelete = getFailureCount(address);
                for (long delay : HuaweiNativeBridge.shortRetryDelays) {
                    mainHandler.postDelayed(new DelayedStateCheck(this, address, failuresAtDelete, 0), delay);
                }
            }
            completeCommand(address, current.serviceId, current.commandId);
            return;
        }
        // 42/2 app status, tag 1 read as a byte and -1 when missing. 102 and 105 post a check with
        // code 0; 104 or a missing status post one with code 1 after 1.5 s; anything else one with
        // code 2. This reply does not release the queue owner.
        if (service == 42 && current.commandId == 2) {
            TlvList tlv = current.tlv;
            int status = tlv.getByte(1, -1);
            Log.i("NativeHuawei", "app status response address=" + maskAddress(address) + " status=0x"
                    + String.format(locale, "%02X", status & 0xff) + " tlv=" + describeTlv(tlv));
            if (status != 102 && status != 105) {
                if (status == 104) {
                    int failuresAtPrompt = getFailureCount(address);
                    mainHandler.postDelayed(new DelayedStateCheck(this, address, failuresAtPrompt, 1), 1500L);
                    return;
                }
                if (status < 0) {
                    int failuresAtPrompt = getFailureCount(address);
                    mainHandler.postDelayed(new DelayedStateCheck(this, address, failuresAtPrompt, 1), 1500L);
                    return;
                }
                int failuresAtPrompt = getFailureCount(address);
                for (long delay : HuaweiNativeBridge.shortRetryDelays) {
                    mainHandler.postDelayed(new DelayedStateCheck(this, address, failuresAtPrompt, 2), delay);
                }
            } else {
                int failuresAtPrompt = getFailureCount(address);
                for (long delay : HuaweiNativeBridge.shortRetryDelays) {
                    mainHandler.postDelayed(new DelayedStateCheck(this, address, failuresAtPrompt, 0), delay);
                }
            }
            return;
        }
        // 39/2 watchface list. stableId joins file and version as name_version, the id form used
        // elsewhere; the size comes from the first present of tags 6, 8 and 9. In the tag 5 flags,
        // bit 0 marks the current face, bit 1 a preset, and bits 3 to 7 each add one label.
        if (service == 39 && current.commandId == 2) {
            TlvList list = current.tlv;
            DeviceRegistry registry = this.deviceStore;
            DeviceInfo info = registry.getDevice(address);
            if (info != null) {
                ArrayList wallpapers = new ArrayList<>();
                ArrayList entries = list.getNestedLists(129, 130);
                int size = entries.size();
                int i = 0;
                while (i < size) {
                    TlvList entry = (TlvList) entries.get(i);
                    i++;
                    String fileName = entry.getString(3);
                    if (TextUtils.isEmpty(fileName)) {
                        continue;
                    }
                    String versionName = entry.getString(4);
                    String stableId = TextUtils.isEmpty(versionName) ? fileName : fileName + "_" + versionName;
                    int flags = entry.getByte(5, 0);
                    int[] sizeTags = {6, 8, 9};
                    int faceSize = 0;
                    for (int tagIndex = 0; tagIndex < 3; tagIndex++) {
                        int sizeTag = sizeTags[tagIndex];
                        if (entry.hasTag(sizeTag)) {
                            faceSize = entry.getInt2(sizeTag, 0);
                            break;
                        }
                    }
                    int expandedType = entry.getByte(7, 0);
                    boolean current2 = (flags & 1) != 0;
                    boolean preset = (flags >> 1 & 1) != 0;
                    ArrayList tags = new ArrayList<>();
                    if (current2) {
                        tags.add("\u5f53\u524d\u8868\u76d8");
                    }
                    if (preset) {
                        tags.add("\u9884\u7f6e");
                    }
                    if ((flags >> 3 & 1) != 0) {
                        tags.add("\u53ef\u7f16\u8f91");
                    }
                    if ((flags >> 4 & 1) != 0) {
                        tags.add("\u89c6\u9891");
                    }
                    if ((flags >> 5 & 1) != 0) {
                        tags.add("\u7167\u7247");
                    }
                    if ((flags >> 6 & 1) != 0) {
                        tags.add("\u8bd5\u7528");
                    }
                    if ((flags >> 7 & 1) != 0) {
                        tags.add("\u4e07\u82b1\u7b52");
                    }
                    ArrayList detailTags = new ArrayList<>();
                    detailTags.add(fileName);
                    if (expandedType > 0) {
                        detailTags.add("expandedType " + expandedType);
                    }
                    long entrySize = faceSize;
                    String detailText = joinNonEmpty(detailTags);
                    String tagText = joinNonEmpty(tags);
                    wallpapers.add(new AppEntry(2, stableId, fileName, versionName, entrySize, detailText, tagText,
                            current2, preset));
                }
                // As with apps, an empty reply without tag 129 is ignored while a count is known.
                if (wallpapers.isEmpty() && !list.hasTag(129) && info.watchfaceCount >= 0) {
                    Log.d("NativeHuawei", "watchface list empty response ignored address=" + maskAddress(address));
                } else {
                    Log.i("NativeHuawei",
                            "watchface list address=" + maskAddress(address) + " watchfaces=" + wallpapers.size());
                    registry.updateList(address, 2, wallpapers);
                    notifyDeviceChanged(address);
                    int failuresAtGalleryList = getFailureCount(address);
                    ArrayList wallpaperResult = new ArrayList<>(wallpapers);
                    // A copy of the list goes to a DelayedTask posted 150 ms later, together with
                    // the current failure count.
                    mainHandler.postDelayed(new DelayedTask(this, address, failuresAtGalleryList, wallpaperResult), 150L);
                }
            }
            completeCommand(address, current.serviceId, current.commandId);
            return;
        }
        // 39/3 watchface operation result. The operation comes from the active queue owner, else
        // from watchfaceOperations, since the owner may already be cleared.
        if (service == 39 && current.commandId == 3) {
            TlvList tlv = current.tlv;
            int result = tlv.getTag127Int();
            Log.i("NativeHuawei", "watchface operation response address=" + maskAddress(address) + " result=" + result
                    + " tlv=" + describeTlv(tlv));
            WriteQueue waiter = (WriteQueue) this.commandQueues.get(address);
            ValueTriple operation = null;
            if (waiter != null) {
                synchronized (waiter) {
                    PendingCommand active = waiter.owner;
                    if (active != null && active.serviceId == 39 && active.commandId == 3) {
                        operation = active.operation;
                    }
                }
            }
            if (operation == null) {
                operation = (ValueTriple) watchfaceOperations.get(address);
            }
            // On failure, a user-visible operation either enters busy recovery or fails the
            // install with a message. A background one bumps the failure count, starts an 8 s
            // cooldown and a quiet period, clears waiting commands and, for busy results, also
            // tries recovery.
            if (result != 0 && result != 100000) {
                if (operation != null) {
                    ConcurrentHashMap operations = watchfaceOperations;
                    // Removed only if the map still holds this same operation, so a newer request
                    // is not forgotten.
                    if ((ValueTriple) operations.get(address) == operation) {
                        operations.remove(address);
                    }
                    if (operation.userVisible) {
                        this.installingWatchfaces.remove(address);
                        if (result != 100004 && result != 10004) {
                            String message = describeUploadError(result);
                            this.recoveryActions.remove(address);
                            resetOperations(address);
                            if (operation.userVisible) {
                                notifyInstallProgress(0, false);
                                notifyInstallMessage(message);
                                notifyInstallFailed(address, message);
                            } else {
                                Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
                                refreshManagementLists(address);
                            }
                        } else {
                            recoverBusyOperation(address, new PendingRequest(1, operation, null));
                        }
                    } else {
                        incrementFailureCount(address);
                        cooldownUntil.put(address, SystemClock.elapsedRealtime() + 8000L);
                        startQuietPeriod(address);
                        clearCommandQueue(address);
                        Log.w("NativeHuawei", "watchface operation rejected address=" + maskAddress(address) + " file="
                                + operation.file + " operation=" + operation.operation + " result=" + result);
                        if (result == 100004 || result == 10004) {
                            recoverBusyOperation(address, new PendingRequest(1, operation, null));
                        }
                    }
                }
            } else {
                // On success the stored list is patched locally. Activation (operation 1) makes
                // the file the only entry tagged current, stripping that tag from the others;
                // deletion (operation 2) removes the entry.
                this.recoveryActions.remove(address);
                this.pendingPackageNames.remove(address);
                ConcurrentHashMap operations = watchfaceOperations;
                if (operation == null) {
                    operations.remove(address);
                } else if ((ValueTriple) operations.get(address) == operation) {
                    operations.remove(address);
                }
                if (operation != null) {
                    byte operationType = operation.operation;
                    if (operationType == 1) {
                        String activatedFile = operation.file;
                        DeviceRegistry registry = this.deviceStore;
                        ArrayList old = registry.getList(2, address);
                        if (!old.isEmpty()) {
                            ArrayList updated = new ArrayList<>();
                            int size = old.size();
                            int i = 0;
                            while (i < size) {
                                AppEntry item = (AppEntry) old.get(i);
                                i++;
                                boolean isCurrent = TextUtils.equals(item.id, activatedFile);
                                String tags;
                                if (isCurrent) {
                                    tags = "\u5f53\u524d\u8868\u76d8";
                                } else {
                                    tags = item.tags;
                                    if (!TextUtils.isEmpty(tags)) {
                                        ArrayList kept = new ArrayList<>();
                                        // Tags were joined with the spaced middle dot by
                                        // joinNonEmpty, so splitting on it gives back the
                                        // individual labels.
                                        for (String tag : tags.split(" \u00b7 ")) {
                                            if (!TextUtils.isEmpty(tag) && !TextUtils.equals(tag, "\u5f53\u524d\u8868\u76d8")) {
                                                kept.add(tag);
                                            }
                                        }
                                        tags = joinNonEmpty(kept);
                                    }
                                }
                                updated.add(new AppEntry(item.type, item.id, item.name, item.version, item.size,
                                        item.details, tags, isCurrent, item.preset));
                            }
                            registry.updateList(address, 2, updated);
                            notifyDeviceChanged(address);
                        }
                    } else if (operationType == 2) {
                        String deletedFile = operation.file;
                        DeviceRegistry registry = this.deviceStore;
                        ArrayList old = registry.getList(2, address);
                        if (!old.isEmpty()) {
                            ArrayList updated = new ArrayList<>();
                            int size = old.size();
                            int i = 0;
                            while (i < size) {
                                AppEntry item = (AppEntry) old.get(i);
                                i++;
                                if (!TextUtils.equals(item.id, deletedFile)) {
                                    updated.add(item);
                                }
                            }
                            registry.updateList(address, 2, updated);
                            notifyDeviceChanged(address);
                        }
                    }
                    // A finished user-visible install starts the 30 s watchface quiet period,
                    // during which list refreshes are skipped.
                    if (operation.userVisible) {
                        this.installingWatchfaces.remove(address);
                        watchfaceQuietUntil.put(address, SystemClock.elapsedRealtime() + 30000L);
                        startQuietPeriod(address);
                        notifyInstallProgress(100, false);
                        notifyInstallMessage("Watchface install complete.");
                        notifyInstallFinished(address);
                    }
                }
                // Background or unidentified operations get a state check 6 s later instead.
                if (operation == null || !operation.userVisible) {
                    long[] delays = {6000L};
                    int failuresAtOperation = getFailureCount(address);
                    long delay = delays[0];
                    mainHandler.postDelayed(new DelayedStateCheck(this, address, failuresAtOperation, 3), delay);
                }
            }
            completeCommand(address, current.serviceId, current.commandId);
            return;
        }
        // 39/5: the watch reports an installed watchface, and the confirmation is always
        // acknowledged at the front of the queue. If it matches the transfer in
        // installingWatchfaces, reportType 2 activates it and any other type finishes the install;
        // otherwise only the acknowledgement is sent. This reply does not release the queue owner.
        if (service == 39 && current.commandId == 5) {
            TlvList tlv = current.tlv;
            ConcurrentHashMap installing = this.installingWatchfaces;
            String fileName = tlv.getString(1);
            String versionName = tlv.getString(2);
            int reportType = tlv.getInt2(3, 0);
            if (!TextUtils.isEmpty(fileName)) {
                if (!TextUtils.isEmpty(versionName)) {
                    fileName = fileName + "_" + versionName;
                }
                Log.i("NativeHuawei", "watchface confirm address=" + maskAddress(address) + " file=" + fileName
                        + " reportType=" + reportType);
                Command upload = (Command) installing.get(address);
                boolean matchingUpload = upload != null && TextUtils.equals(upload.file, fileName);
                String[] names = splitNameVersion(fileName);
                TlvList confirm = new TlvList();
                Charset charset = StandardCharsets.UTF_8;
                confirm.putValue(1, names[0].getBytes(charset));
                confirm.putValue(2, names[1].getBytes(charset));
                confirm.putValue(127, ByteBuffer.allocate(4).putInt(100000).array());
                enqueueCommand(address, new PendingCommand((byte) 39, (byte) 5, confirm, true, true, false, null,
                        matchingUpload, null), true);
                if (reportType == 2 && matchingUpload) {
                    operateWatchface(address, new ValueTriple(fileName, (byte) 1, true), false);
                    return;
                }
                if (matchingUpload) {
                    this.recoveryActions.remove(address);
                    installing.remove(address);
                    watchfaceQuietUntil.put(address, SystemClock.elapsedRealtime() + 30000L);
                    startQuietPeriod(address);
                    notifyInstallProgress(100, false);
                    notifyInstallMessage("Watchface install complete.");
                    notifyInstallFinished(address);
                    return;
                }
                Log.d("NativeHuawei", "watchface confirm acknowledged without pending upload address="
                        + maskAddress(address) + " file=" + fileName + " reportType=" + reportType);
            }
            return;
        }
        // 39/6 display names: tag 4 ids map to tag 5 names, applied to stored watchfaces whose id
        // before the first underscore matches.
        if (service == 39 && current.commandId == 6) {
            TlvList tlv = current.tlv;
            DeviceRegistry registry = this.deviceStore;
            ArrayList nameEntries = tlv.getNestedLists(130, 131);
            if (!nameEntries.isEmpty()) {
                ArrayList wallpapers = registry.getList(2, address);
                if (!wallpapers.isEmpty()) {
                    HashMap names = new HashMap<>();
                    int size = nameEntries.size();
                    int i = 0;
                    while (i < size) {
                        TlvList entry = (TlvList) nameEntries.get(i);
                        i++;
                        String displayId = entry.getString(4);
                        String displayName = entry.getString(5);
                        if (!TextUtils.isEmpty(displayId) && !TextUtils.isEmpty(displayName)) {
                            names.put(displayId, displayName);
                        }
                    }
                    if (!names.isEmpty()) {
                        ArrayList updated = new ArrayList<>();
                        int size1 = wallpapers.size();
                        int j = 0;
                        while (j < size1) {
                            AppEntry item = (AppEntry) wallpapers.get(j);
                            j++;
                            String displayName = (String) names.get(splitNameVersion(item.id)[0]);
                            if (!TextUtils.isEmpty(displayName)) {
                                item = new AppEntry(item.type, item.id, displayName, item.version, item.size,
                                        item.details, item.tags, item.isCurrent, item.preset);
                            }
                            updated.add(item);
                        }
                        registry.updateList(address, 2, updated);
                        notifyDeviceChanged(address);
                    }
                }
            }
            completeCommand(address, current.serviceId, current.commandId);
            return;
        }
        // 37/4 and 37/13 report free storage: tag 2 for command 4, tag 1 for command 13, -1 when
        // missing. Example: 500 stays 500 MB, 3145728 is read as bytes and becomes 3 MB, and 0
        // becomes -1, shown as unknown.
        if (service == 37) {
            byte command = current.commandId;
            if (command == 4 || command == 13) {
                TlvList tlv = current.tlv;
                if (this.deviceStore.getDevice(address) == null) {
                    return;
                }
                int rawValue;
                if (command == 13) {
                    rawValue = tlv.getInt2(1, -1);
                } else {
                    rawValue = tlv.getInt2(2, -1);
                }
                int commandValue = command & 0xff;
                AddressFormatter.log(this.context, "music storage response; command=" + commandValue + "; tags="
                        + tlv.getTags() + "; valuePresent=" + (rawValue >= 0));
                if (rawValue < 0) {
                    return;
                }
                int availableMb;
                if (rawValue <= 0) {
                    availableMb = -1;
                } else if (rawValue > 1048576) {
                    // large values are reported in bytes
                    availableMb = Math.max(1, rawValue / 1048576);
                } else {
                    availableMb = rawValue;
                }
                AddressFormatter.log(this.context, "music storage parsed; availableMb=" + availableMb);
                Log.i("NativeHuawei", "music storage address=" + maskAddress(address) + " raw=" + rawValue
                        + " availableMb=" + availableMb + " command=0x"
                        + String.format(locale, "%02X", Integer.valueOf(commandValue)));
                DeviceRegistry registry = this.deviceStore;
                // The map entry is read, replaced and saved under the registry lock so the three
                // steps happen together.
                synchronized (registry) {
                    if (!TextUtils.isEmpty(address)) {
                        DeviceInfo info = (DeviceInfo) registry.devicesByAddress.get(address);
                        if (info != null) {
                            registry.devicesByAddress.put(address, info.withMemoryMb(availableMb));
                            registry.saveDevices();
                        }
                    }
                }
                notifyDeviceChanged(address);
                return;
            }
        }
        // Remaining packets: service 40 goes to the upload handler, 26/5 continues the handshake
        // below, anything else is only logged.
        if (service != 26 || current.commandId != 5) {
            if (service == 40) {
                onUploadPacket(address, current);
                return;
            }
            Log.d("NativeHuawei", "unhandled Huawei packet address=" + maskAddress(address) + " service=0x"
                    + String.format(locale, "%02X", Integer.valueOf(current.serviceId & 0xff)) + " command=0x"
                    + String.format(locale, "%02X", Integer.valueOf(current.commandId & 0xff)) + " tlv="
                    + describeTlv(current.tlv));
            return;
        }
        // The 26/5 account reply is taken only after authentication and moves the handshake on to
        // the setting-related step.
        TlvList tlv = current.tlv;
        DeviceSession connection = (DeviceSession) sessionsByAddress.get(address);
        if (connection != null && connection.authenticated) {
            connection.accountReceived = true;
            Log.i("NativeHuawei", "Huawei account response address=" + maskAddress(address) + " result="
                    + tlv.getByte(2, -1) + " tlv=" + describeTlv(tlv));
            requestSettingRelated(address, connection);
        }
    }

    /**
     * Service 1 dispatcher. Before authentication the order is 1 (link parameters), 22 (device
     * status), 51 (negotiation), then 44 (PIN), 19 (auth), 15 (bond parameters) and 14 (bond), or
     * 40 (key exchange). After it, 2 and 3 settle supported commands and 55, 49, 48, 63, 62, 18,
     * 61 and 53 form the handshake.
     */
    private void onDeviceConfigPacket(String address, PacketComponent current, Locale locale) {
        byte command = current.commandId;
        // The first link parameters received trigger the device status request once per session.
        if (command == 1) {
            onLinkParamsResponse(address, current.tlv);
            DeviceSession connection = (DeviceSession) sessionsByAddress.get(address);
            if (connection != null && !connection.deviceStatusRequested) {
                connection.deviceStatusRequested = true;
                Log.i("NativeHuawei", "send pre-auth device status address=" + maskAddress(address));
                requestDeviceStatus(address, connection, 1);
            }
            return;
        }
        // Once device status arrives, security negotiation starts whatever the status value is.
        if (command == 22) {
            TlvList tlv = current.tlv;
            DeviceSession connection = (DeviceSession) sessionsByAddress.get(address);
            if (connection != null) {
                connection.deviceStatusReceived = true;
                int status = tlv.getByte(1, -1);
                AddressFormatter.log(this.context, "DeviceStatus response; tags=" + tlv.getTags() + "; status=" + status);
                Log.i("NativeHuawei", "pre-auth device status address=" + maskAddress(address) + " status=" + status
                        + " tlv=" + describeTlv(tlv));
                startSecurityNegotiation(address);
            }
            return;
        }
        // 1/2 reply: tag 2 holds one byte per entry of SUPPORTED_SERVICE_IDS, nonzero meaning
        // supported. The 1/3 request lists service 1 plus each supported service present in
        // SERVICE_COMMAND_TABLE. Example: a bitmap 01 00 01 adds services 2 and 4, giving
        // activeServices 3.
        if (command == 2) {
            TlvList tlv = current.tlv;
            byte[] serviceIds = SUPPORTED_SERVICE_IDS;
            byte[] supportBitmap = tlv.getValue(2);
            if (supportBitmap == null) {
                Log.w("NativeHuawei", "supported services response missing bitmap address=" + maskAddress(address)
                        + " tlv=" + describeTlv(tlv));
                return;
            }
            TlvList supported = new TlvList();
            addSupportedService(supported, 1);
            // A bitmap longer than the id list is cut to the list's length; a shorter one leaves
            // later services out.
            int bitmapLength = Math.min(supportBitmap.length, serviceIds.length);
            int activeServices = 1;
            for (int i = 0; i < bitmapLength; i++) {
                if (supportBitmap[i] != 0 && addSupportedService(supported, serviceIds[i] & 0xff)) {
                    activeServices++;
                }
            }
            TlvList event = new TlvList();
            event.putValue(129, supported.encode());
            boolean sent = sendCommand(address, (byte) 1, (byte) 3, event, false);
            Log.i("NativeHuawei", "supported commands request address=" + maskAddress(address) + " activeServices="
                    + activeServices + " sent=" + sent);
            return;
        }
        if (command == 3) {
            onSupportedCommandsResponse(address, current.tlv);
            return;
        }
        if (command == 55) {
            onExpandCapabilityResponse(address, current.tlv);
            return;
        }
        if (command == 49) {
            TlvList tlv = current.tlv;
            DeviceSession connection = (DeviceSession) sessionsByAddress.get(address);
            if (connection != null && connection.authenticated) {
                connection.settingRelatedReceived = true;
                Log.i("NativeHuawei", "setting related response address=" + maskAddress(address) + " tlv=" + describeTlv(tlv));
                requestAcceptAgreements(address, connection);
            }
            return;
        }
        if (command == 48) {
            onAcceptAgreementsResponse(address, current.tlv);
            return;
        }
        if (command == 63) {
            onReverseCapabilitiesResponse(address, current.tlv);
            return;
        }
        if (command == 62) {
            onSetupDeviceStatusResponse(address, current.tlv);
            return;
        }
        if (command == 18) {
            onActivityTypeResponse(address, current.tlv);
            return;
        }
        if (command == 61) {
            onWearStatusResponse(address, current.tlv);
            return;
        }
        if (command == 53) {
            onConnectStatusResponse(address, current.tlv);
            return;
        }
        if (command == 7) {
            onProductInfoResponse(address, current.tlv);
            return;
        }
        if (command == 8 || command == 39) {
            onBatteryResponse(address, current.tlv);
            return;
        }
        if (command == 16) {
            onPhoneInfoRequest(address, current.tlv);
            return;
        }
        if (command == 19) {
            onAuthResponse(address, current.tlv);
            return;
        }
        if (command == 40) {
            onHiChainResponse(address, current.tlv);
            return;
        }
        if (command == 44) {
            onPinCodeResponse(address, current.tlv);
            return;
        }
        if (command == 51) {
            onSecurityNegotiationResponse(address, current.tlv);
            return;
        }
        if (command == 15) {
            onBondParamsResponse(address, current.tlv);
            return;
        }
        if (command == 14) {
            onBondResponse(address);
            return;
        }
        if (command == 56) {
            onPermissionCheck(address, current.tlv);
            return;
        }
        Log.d("NativeHuawei", "unhandled device-config packet address=" + maskAddress(address) + " command=0x"
                + String.format(locale, "%02X", Integer.valueOf(current.commandId & 0xff)) + " tlv="
                + describeTlv(current.tlv));
    }

    /**
     * progress is a percentage; indeterminate is set while waiting on the watch, as with the 99
     * sent after a transfer.
     */
    public final void notifyInstallProgress(int progress, boolean indeterminate) {
        Intent intent = new Intent("com.ixmelia.assistant.bridge.ACTION_INSTALL_PROGRESS");
        intent.putExtra("progress", progress);
        intent.putExtra("indeterminate", indeterminate);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Answers 1/56 by echoing the asked permission as a 2-byte value at tag 1, with a 2-byte 0 at
     * tag 2.
     */
    public final void onPermissionCheck(String address, TlvList tlv) {
        int permission = tlv.getShort2(1, 0);
        Log.i("NativeHuawei", "permission check address=" + maskAddress(address) + " permission=" + permission);
        TlvList response = new TlvList();
        response.putValue(1, ByteBuffer.allocate(2).putShort((short) permission).array());
        response.putValue(2, ByteBuffer.allocate(2).putShort((short) 0).array());
        sendCommand(address, (byte) 1, (byte) 56, response, false);
    }

    /**
     * Sends 1/1 with tags 1 to 4 empty and posts a DelayedTask 8 s out carrying the attempt
     * number; nothing is sent once the reply arrived or the session was replaced.
     */
    public final void requestLinkParams(String address, DeviceSession session, int attempt) {
        if (session != null && sessionsByAddress.get(address) == session && !session.linkParamsReceived) {
            TlvList request = new TlvList();
            request.putValue(1, new byte[0]);
            request.putValue(2, new byte[0]);
            request.putValue(3, new byte[0]);
            request.putValue(4, new byte[0]);
            boolean queued = sendCommand(address, (byte) 1, (byte) 1, request, false);
            AddressFormatter.log(context, "LinkParams request; attempt=" + attempt + "; queued=" + queued);
            mainHandler.postDelayed(new DelayedTask(this, address, session, attempt, 0), 8000L);
        }
    }

    /**
     * Answers the watch's 1/16 request tag by tag. A message holding only tag 127 = 100000 is the
     * watch acknowledging an earlier answer and needs no reply. Tags 0 and 15 are left out, 2, 4
     * and 21 get empty values, 8 the text "14", 17 a fixed 4-byte integer and any other tag one
     * zero byte.
     */
    public final void onPhoneInfoRequest(String address, TlvList tlv) {
        int size = tlv.entries.size();
        if (size == 1 && tlv.getInt2(127, -1) == 100000) {
            Log.i("NativeHuawei", "phone info acknowledged address=" + maskAddress(address));
            return;
        }
        TlvList response = new TlvList();
        ArrayList tags = tlv.getTags();
        int tagCount = tags.size();
        int i = 0;
        while (i < tagCount) {
            int tag = (Integer) tags.get(i);
            i++;
            if (tag == 0) {
                continue;
            }
            if (tag == 2 || tag == 4 || tag == 21) {
                response.putValue(tag, new byte[0]);
            } else if (tag == 8) {
                response.putValue(tag, "14".getBytes(StandardCharsets.UTF_8));
            } else if (tag == 15) {
                continue;
            } else if (tag == 17) {
                response.putValue(tag, ByteBuffer.allocate(4).putInt(1600008300).array());
            } else {
                response.putByte(tag, (byte) 0);
            }
        }
        // Nothing is sent when every requested tag was skipped.
        boolean sent = response.entries.size() > 0 && sendCommand(address, (byte) 1, (byte) 16, response, false);
        Log.i("NativeHuawei", "phone info response address=" + maskAddress(address) + " requestedTags=" + tlv.getTags()
                + " sent=" + sent + " tlv=" + describeTlv(response));
    }

    /**
     * Reverse-capabilities step (1/63) with a fixed 4-byte value at tag 1; skipped to setup device
     * status when unsupported or unsent.
     */
    public final void requestReverseCapabilities(String address, DeviceSession session) {
        if (!session.reverseCapabilitiesSupported) {
            requestSetupDeviceStatus(address, session);
            return;
        }
        if (session.reverseCapabilitiesRequested) {
            return;
        }
        TlvList request = new TlvList();
        request.putValue(1, new byte[]{-3, -9, 115, 122});
        session.reverseCapabilitiesRequested = sendCommand(address, (byte) 1, (byte) 63, request, false);
        Log.i("NativeHuawei", "reverse capabilities request address=" + maskAddress(address) + " sent="
                + session.reverseCapabilitiesRequested);
        if (!session.reverseCapabilitiesRequested) {
            requestSetupDeviceStatus(address, session);
            return;
        }
        scheduleStepTimeout(address, session, new HandshakeStepTask(this, session, address, 7));
    }

    /**
     * 1/44 PIN reply: the PIN is decrypted with the fixed key for the session's auth version and
     * the IV from tag 2. Auth types 1 and 2 continue with the auth request; others start the full
     * key exchange in PIN mode.
     */
    public final void onPinCodeResponse(String address, TlvList tlv) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session == null) {
            return;
        }
        byte[] message = tlv.getValue(1);
        byte[] iv = tlv.getValue(2);
        if (message != null && iv != null) {
            int authVersion = session.authVersion;
            int encryptMethod = session.encryptMethod;
            byte[] pin = AddressFormatter.transform(2, message, AddressFormatter.keyFor(authVersion), iv, encryptMethod, 0);
            if (pin != null && pin.length != 0) {
                session.pinCode = pin;
                AddressFormatter.log(this.context, "PIN response accepted; length=" + pin.length);
                Log.i("NativeHuawei", "pincode accepted address=" + maskAddress(address) + " length=" + pin.length);
                int authType = session.securityAuthType;
                if (authType != 1 && authType != 2) {
                    startHiChain(true, address);
                    return;
                }
                sendAuthRequest(address);
                return;
            }
            Log.w("NativeHuawei", "pincode decrypt failed address=" + maskAddress(address));
            markAuthenticationRequired(address);
            return;
        }
        Log.w("NativeHuawei", "pincode response missing fields address=" + maskAddress(address) + " message="
                + (message != null) + " iv=" + (iv != null));
        markAuthenticationRequired(address);
    }

    /**
     * Sends 1/51 once per session. authMode is 4 for support type 4, 2 for types 1, 2, 3 and 8,
     * else 0, and mode 0 skips straight to the auth request. Tags 1, 3, 4 and the persistent id at
     * tag 5 are always sent; tag 2 for modes 2 and 4, tags 6 and 7 (phone model) for mode 4, tag
     * 13 when encryptMethod is 1.
     */
    public final void startSecurityNegotiation(String address) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session != null && !session.securityNegotiationSent) {
            int supportType = session.deviceSupportType;
            session.authMode = supportType == 4 ? 4
                    : supportType != 1 && supportType != 2 && supportType != 3 && supportType != 4 && supportType != 8
                    ? 0 : 2;
            AddressFormatter.log(this.context, "authentication path; deviceSupportType=" + session.deviceSupportType
                    + "; mode=" + session.authMode + "; noncePresent=" + (session.serverNonce != null));
            if (session.authMode == 0) {
                Log.i("NativeHuawei",
                        "security negotiation skipped address=" + maskAddress(address) + " authMode=none");
                sendAuthRequest(address);
                return;
            }
            session.securityNegotiationSent = true;
            Log.i("NativeHuawei", "send security negotiation address=" + maskAddress(address) + " authMode="
                    + session.authMode + " encryptMethod=" + session.encryptMethod);
            int authMode = session.authMode;
            byte[] hiChainId = getHiChainId(address);
            int encryptMethod = session.encryptMethod;
            TlvList request = new TlvList();
            request.putByte(1, (byte) authMode);
            request.putValue(5, hiChainId);
            request.putByte(3, (byte) 1);
            request.putByte(4, (byte) 0);
            if (authMode == 2 || authMode == 4) {
                request.putByte(2, (byte) 1);
            }
            if (authMode == 4) {
                request.putValue(6, new byte[0]);
                request.putValue(7, Build.MODEL.getBytes(StandardCharsets.UTF_8));
            }
            if (encryptMethod == 1) {
                request.putByte(13, (byte) 1);
            }
            boolean queued = sendCommand(address, (byte) 1, (byte) 51, request, false);
            AddressFormatter.log(this.context,
                    "security negotiation request; mode=" + session.authMode + "; queued=" + queued);
        }
    }

    /**
     * 1/7 product info. The serial is tag 9, else the stored one. A stored name is kept unless
     * empty or equal to the address; otherwise tag 17, then tag 10, then the stored name. The uid
     * is rebuilt from serial and address, keeping the old uid when that gives an empty string.
     */
    public final void onProductInfoResponse(String address, TlvList tlv) {
        DeviceRegistry registry = this.deviceStore;
        DeviceInfo current = registry.getDevice(address);
        if (current == null) {
            return;
        }
        String storedName = current.name;
        String newSerial = tlv.getString(9);
        String serial;
        if (!TextUtils.isEmpty(newSerial)) {
            serial = newSerial;
        } else {
            serial = current.serial;
        }
        String model = tlv.getString(10);
        String deviceName = tlv.getString(17);
        String reportedName = !TextUtils.isEmpty(deviceName) ? deviceName
                : !TextUtils.isEmpty(model) ? model : storedName;
        String name = (!TextUtils.isEmpty(storedName) && !TextUtils.equals(storedName, address)) ? storedName
                : reportedName;
        String generatedUid = AddressFormatter.buildUdid(serial, address);
        String uid = TextUtils.isEmpty(generatedUid) ? current.uid : generatedUid;
        Log.i("NativeHuawei", "product info address=" + maskAddress(address) + " model="
                + (TextUtils.isEmpty(model) ? "unknown" : model) + " deviceName="
                + (TextUtils.isEmpty(deviceName) ? "unknown" : deviceName) + " hasSerial="
                + !TextUtils.isEmpty(newSerial) + " storedSerial=" + !TextUtils.isEmpty(serial));
        String productInfo = "product info response; tags=" + tlv.getTags() + "; serialPresent="
                + !TextUtils.isEmpty(newSerial) + "; uidAvailable=" + !TextUtils.isEmpty(uid);
        AddressFormatter.log(context, productInfo);
        registry.addDevice(new DeviceInfo(current.device, current.address, name, uid, serial, current.status,
                current.batteryLevel, current.memoryMb, current.connected, current.ready, current.connecting,
                current.authRequired, current.appCount, current.watchfaceCount, current.fingerprints));
        notifyDeviceChanged(address);
    }

    /**
     * Setting-related step (1/49) with six empty tags, following the skip, send-once and
     * step-timeout pattern of the other handshake steps.
     */
    public final void requestSettingRelated(String address, DeviceSession session) {
        if (!session.settingRelatedSupported) {
            requestAcceptAgreements(address, session);
            return;
        }
        if (session.settingRelatedRequested) {
            return;
        }
        TlvList request = new TlvList();
        request.putValue(1, new byte[0]);
        request.putValue(2, new byte[0]);
        request.putValue(3, new byte[0]);
        request.putValue(4, new byte[0]);
        request.putValue(5, new byte[0]);
        request.putValue(6, new byte[0]);
        session.settingRelatedRequested = sendCommand(address, (byte) 1, (byte) 49, request, false);
        Log.i("NativeHuawei", "setting related request address=" + maskAddress(address) + " sent="
                + session.settingRelatedRequested);
        if (!session.settingRelatedRequested) {
            requestAcceptAgreements(address, session);
            return;
        }
        scheduleStepTimeout(address, session, new HandshakeStepTask(this, session, address, 1));
    }

    public final void onReverseCapabilitiesResponse(String address, TlvList tlv) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session != null && session.authenticated) {
            session.reverseCapabilitiesReceived = true;
            Log.i("NativeHuawei",
                    "reverse capabilities response address=" + maskAddress(address) + " tlv=" + describeTlv(tlv));
            requestSetupDeviceStatus(address, session);
        }
    }

    /**
     * Setup device status (1/62), used only when capability bit 109 was set. Sends the stored
     * device name or a default, and after sending waits 1.5 s through a HandshakeStepTask rather
     * than scheduleStepTimeout.
     */
    public final void requestSetupDeviceStatus(String address, DeviceSession session) {
        if (!session.multiDeviceSupported) {
            Log.i("NativeHuawei",
                    "setup device status skipped; multi-device unsupported address=" + maskAddress(address));
            requestActivityType(address, session);
            return;
        }
        if (session.setupDeviceStatusRequested) {
            return;
        }
        DeviceInfo info = deviceStore.getDevice(address);
        String name;
        if (info == null || TextUtils.isEmpty(name = info.name)) {
            name = "HUAWEI Watch";
        }
        TlvList request = new TlvList();
        request.putByte(1, (byte) 1);
        request.putValue(2, name.getBytes(StandardCharsets.UTF_8));
        request.putByte(3, (byte) 0);
        session.setupDeviceStatusRequested = sendCommand(address, (byte) 1, (byte) 62, request, false);
        Log.i("NativeHuawei", "setup device status request address=" + maskAddress(address) + " sent="
                + session.setupDeviceStatusRequested + " deviceName=" + name);
        if (!session.setupDeviceStatusRequested) {
            requestActivityType(address, session);
            return;
        }
        mainHandler.postDelayed(new HandshakeStepTask(this, address, session, 3), 1500L);
    }

    /**
     * 1/51 reply. Tag 1 value 1 gives auth type 100000, and value 4 sets a 4 to XOR into tag 2's
     * type; tag 127 overrides both. Types 100000, 5 and 6 take the full key exchange, 1 and 2 the
     * lite path, anything else needs authentication. Example: tag 1 = 4 and tag 2 = 1 give 5, the
     * full path; tag 2 = 1 alone gives 1, the lite path.
     */
    public final void onSecurityNegotiationResponse(String address, TlvList tlv) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session == null) {
            return;
        }
        int authType;
        int fullHiChainFlag;
        if (tlv.hasTag(1)) {
            int value = tlv.getByte(1, 0);
            if (value == 1) {
                authType = 100000;
            } else {
                authType = -1;
            }
            if (value == 4) {
                fullHiChainFlag = 4;
            } else {
                fullHiChainFlag = -1;
            }
        } else {
            fullHiChainFlag = -1;
            authType = -1;
        }
        if (tlv.hasTag(2)) {
            authType = tlv.getByte(2, 0);
            if (fullHiChainFlag != -1) {
                authType ^= fullHiChainFlag;
            }
        }
        session.securityAuthType = tlv.hasTag(127) ? tlv.getByte(127, authType) : authType;
        AddressFormatter.log(this.context,
                "security negotiation response; tags=" + tlv.getTags() + "; authType=" + session.securityAuthType);
        Log.i("NativeHuawei", "security negotiation response address=" + maskAddress(address) + " authMode="
                + session.authMode + " securityAuthType=" + session.securityAuthType);
        int negotiated = session.securityAuthType;
        if (negotiated != 100000 && (negotiated ^ 1) != 4 && (negotiated ^ 2) != 4) {
            if (negotiated != 1 && negotiated != 2) {
                Log.w("NativeHuawei", "unsupported security auth type address=" + maskAddress(address) + " authType="
                        + session.securityAuthType + " tlv=" + describeTlv(tlv));
                markAuthenticationRequired(address);
                return;
            }
            Log.i("NativeHuawei", "security negotiation selected HiChain Lite address=" + maskAddress(address));
            // The lite path needs a PIN unless auth version is 2, where sendAuthRequest uses the
            // session key instead.
            if (session.authVersion != 2 && session.pinCode == null) {
                requestPinCode(address);
                return;
            }
            sendAuthRequest(address);
            return;
        }
        Log.i("NativeHuawei", "security negotiation selected full HiChain address=" + maskAddress(address));
        byte[] authKey = session.authKey;
        // The full path needs the PIN first when no key is stored; with a stored key it runs
        // operation 2, otherwise operation 1 with the PIN.
        if (authKey == null && session.pinCode == null) {
            requestPinCode(address);
            return;
        }
        startHiChain(authKey == null, address);
    }

    /**
     * Wear status step (1/61), also gated on the multi-device bit; connect status comes next.
     */
    public final void requestWearStatus(String address, DeviceSession session) {
        if (!session.multiDeviceSupported) {
            requestConnectStatus(address, session);
            return;
        }
        if (session.wearStatusRequested) {
            return;
        }
        TlvList request = new TlvList();
        request.putValue(1, new byte[0]);
        session.wearStatusRequested = sendCommand(address, (byte) 1, (byte) 61, request, false);
        Log.i("NativeHuawei",
                "wear status request address=" + maskAddress(address) + " sent=" + session.wearStatusRequested);
        if (!session.wearStatusRequested) {
            requestConnectStatus(address, session);
            return;
        }
        scheduleStepTimeout(address, session, new HandshakeStepTask(this, session, address, 0));
    }

    public final void onSetupDeviceStatusResponse(String address, TlvList tlv) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session != null && session.authenticated) {
            session.setupDeviceStatusReceived = true;
            Log.i("NativeHuawei",
                    "setup device status response address=" + maskAddress(address) + " tlv=" + describeTlv(tlv));
            requestActivityType(address, session);
        }
    }

    /**
     * Returns the session only for devices of this backend (no device object or a BluetoothDevice)
     * whose handshake reached markReady.
     */
    public final DeviceSession readySession(DeviceInfo info) {
        Object device = info.device;
        boolean nativeDevice = device == null || device instanceof BluetoothDevice;
        String address = info.address;
        if (nativeDevice && !TextUtils.isEmpty(address)) {
            DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
            if (session != null && session.authenticated && session.ready) {
                return session;
            }
        }
        return null;
    }

    /**
     * 1/3 reply: records which handshake commands the watch supports, then starts the chain at
     * expand capability or, if unsupported or unsent, at the account step. Account handling needs
     * both 26/5 and 26/6.
     */
    public final void onSupportedCommandsResponse(String address, TlvList tlv) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session != null && session.authenticated) {
            boolean connectStatusSupported = session.connectStatusSupported = isCommandSupported((byte) 1, (byte) 53, tlv);
            session.expandCapabilitySupported = isCommandSupported((byte) 1, (byte) 55, tlv);
            session.settingRelatedSupported = isCommandSupported((byte) 1, (byte) 49, tlv);
            session.acceptAgreementSupported = isCommandSupported((byte) 1, (byte) 48, tlv);
            session.reverseCapabilitiesSupported = isCommandSupported((byte) 1, (byte) 63, tlv);
            session.activityTypeSupported = isCommandSupported((byte) 1, (byte) 18, tlv);
            session.accountJudgmentSupported = isCommandSupported((byte) 26, (byte) 5, tlv);
            boolean accountSwitchSupported = session.accountSwitchSupported = isCommandSupported((byte) 26, (byte) 6, tlv);
            session.accountCommandSupported = session.accountJudgmentSupported && accountSwitchSupported;
            Log.i("NativeHuawei", "supported commands response address=" + maskAddress(address)
                    + " expandCapabilitySupported=" + session.expandCapabilitySupported + " settingRelatedSupported="
                    + session.settingRelatedSupported + " acceptAgreementSupported=" + session.acceptAgreementSupported
                    + " reverseCapabilitiesSupported=" + session.reverseCapabilitiesSupported
                    + " activityTypeSupported=" + session.activityTypeSupported + " accountJudgmentSupported="
                    + session.accountJudgmentSupported + " accountSwitchSupported=" + session.accountSwitchSupported
                    + " accountCommandSupported=" + session.accountCommandSupported + " connectStatusSupported="
                    + connectStatusSupported + " tlv=" + describeTlv(tlv));
            if (!session.expandCapabilitySupported) {
                requestAccount(address, session);
                return;
            }
            if (!session.expandCapabilityRequested) {
                TlvList request = new TlvList();
                request.putValue(1, new byte[0]);
                session.expandCapabilityRequested = sendCommand(address, (byte) 1, (byte) 55, request, false);
                Log.i("NativeHuawei", "expand capability request address=" + maskAddress(address) + " sent="
                        + session.expandCapabilityRequested);
                if (!session.expandCapabilityRequested) {
                    requestAccount(address, session);
                    return;
                }
                scheduleStepTimeout(address, session, new HandshakeStepTask(this, session, address, 2));
            }
        }
    }

    /**
     * Chooses RFCOMM for a device that advertises RFCOMM_SERVICE or whose live or remembered name
     * passes isWatchName, but never for names matched by isGt2eName. Without permission, or on
     * SecurityException, the answer is false and GATT is used.
     */
    public final boolean prefersRfcomm(BluetoothDevice device) {
        if (hasBluetoothConnectPermission(context)) {
            try {
                String bluetoothName = device.getName();
                String knownName = (String) secretStore.getKnownDevices().get(device.getAddress());
                if (!isGt2eName(bluetoothName) && !isGt2eName(knownName)) {
                    ParcelUuid[] uuids = device.getUuids();
                    if (uuids != null) {
                        for (ParcelUuid uuid : uuids) {
                            if (uuid != null && RFCOMM_SERVICE.equals(uuid.getUuid())) {
                                return true;
                            }
                        }
                    }
                    return isWatchName(bluetoothName) || isWatchName(knownName);
                }
            } catch (SecurityException e) {
            }
        }
        return false;
    }

    public final void onWearStatusResponse(String address, TlvList tlv) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session != null && session.authenticated) {
            session.wearStatusReceived = true;
            Log.i("NativeHuawei", "wear status response address=" + maskAddress(address) + " tlv=" + describeTlv(tlv));
            requestConnectStatus(address, session);
        }
    }

    /**
     * Opens GATT without autoConnect; a null handle is turned into an exception for the caller.
     */
    public final void connectGatt(BluetoothDevice device, String address) {
        GattCallback callback = new GattCallback(this, device);
        BluetoothGatt gatt = device.connectGatt(context, false, callback);
        if (gatt == null) {
            Log.w("NativeHuawei", "connectGatt returned null address=" + maskAddress(address));
            throw new UnsupportedOperationException("connectGatt returned null");
        }
        gattByAddress.put(address, gatt);
        Log.d("NativeHuawei", "connectGatt accepted address=" + maskAddress(address));
    }

    /**
     * Checks the registry name first and falls back to the name remembered in the key store when
     * it does not match.
     */
    public final boolean isHonorGsPro(String address) {
        DeviceInfo info = deviceStore.getDevice(address);
        String name;
        if (info != null) {
            name = info.name;
        } else {
            name = null;
        }
        if (TextUtils.isEmpty(name) || !name.toUpperCase(Locale.US).startsWith("HONOR WATCH GS PRO")) {
            name = (String) secretStore.getKnownDevices().get(address);
        }
        return name != null && name.toUpperCase(Locale.US).startsWith("HONOR WATCH GS PRO");
    }

    /**
     * Starts the key exchange: operation 1 when firstConnection (PIN-based), else operation 2
     * (stored key). The step 1 JSON carries fresh salt, own auth id, operation code and seed, plus
     * fixed package and service fields for operation 2, and goes out as 1/40.
     */
    public final void startHiChain(boolean firstConnection, String address) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session == null) {
            return;
        }
        byte[] authId = getHiChainId(address);
        byte[] storedKey = session.authKey;
        byte[] pin = session.pinCode;
        session.hiChain = new SessionKeys(firstConnection ? (byte) 1 : (byte) 2, System.currentTimeMillis(), authId,
                storedKey, pin);
        Log.i("NativeHuawei", "start HiChain address=" + maskAddress(address) + " firstConnection=" + firstConnection
                + " hasStoredKey=" + (session.authKey != null) + " secretKeyId=" + keyFingerprint(session.authKey)
                + " hasPin=" + (session.pinCode != null));
        SessionKeys hiChain = session.hiChain;
        TlvList request = null;
        try {
            SecureRandom random = new SecureRandom();
            byte[] seed = hiChain.seed;
            byte operationCode = hiChain.operationCode;
            byte[] isoSalt = hiChain.isoSalt;
            // seed and isoSalt are filled in place, so the SessionKeys object holds the same
            // values the message carries for later steps.
            random.nextBytes(seed);
            new SecureRandom().nextBytes(isoSalt);
            JSONObject payload = HiChainMessages.buildVersionInfo();
            payload.put("isoSalt", HiChainMessages.toHex(isoSalt));
            payload.put("peerAuthId", HiChainMessages.toHex(hiChain.authId));
            payload.put("operationCode", operationCode);
            payload.put("seed", HiChainMessages.toHex(hiChain.seed));
            payload.put("peerUserType", 0);
            JSONObject message = HiChainMessages.wrapMessage(hiChain, 1, payload);
            if (operationCode == 2) {
                payload.put("pkgName", "com.huawei.devicegroupmanage");
                payload.put("serviceType", "7B0BC0CBCE474F6C238D9661C63400B797B166EA7849B3A370FC73A9A236E989");
                payload.put("keyLength", 32);
                message.put("isDeviceLevel", false);
            }
            request = HiChainMessages.buildEnvelope(hiChain, message);
        } catch (JSONException e) {
        }
        if (request == null) {
            Log.w("NativeHuawei", "HiChain step1 request unavailable address=" + maskAddress(address));
            markAuthenticationRequired(address);
            return;
        }
        sendCommand(address, (byte) 1, (byte) 40, request, false);
    }

    /**
     * Registers the upload before sending 40/2 so the watch's first reply finds it, and undoes
     * that if the send fails. The metadata holds file name, 4-byte length and type, plus name and
     * version split at the first underscore for type 1. Type 1 metadata is forced encrypted, so it
     * fails without a session key.
     */
    public final boolean startUpload(String address, Command upload) {
        this.pendingUploads.remove(address);
        ConcurrentHashMap uploads = this.uploadSessions;
        uploads.put(address, upload);
        byte[] data = upload.data;
        int length = data.length;
        String file = upload.file;
        byte type = upload.type;
        TlvList payload = new TlvList();
        Charset charset = StandardCharsets.UTF_8;
        payload.putValue(1, file.getBytes(charset));
        payload.putValue(2, ByteBuffer.allocate(4).putInt(length).array());
        payload.putByte(3, type);
        if (type == 1 && file.contains("_")) {
            String[] split = file.split("_", 2);
            payload.putValue(5, split[0].getBytes(charset));
            payload.putValue(6, split[1].getBytes(charset));
        }
        if (!sendCommand(address, (byte) 40, (byte) 2, payload, type == 1)) {
            uploads.remove(address);
            return false;
        }
        StringBuilder builder = new StringBuilder("native upload started address=").append(maskAddress(address))
                .append(" type=").append(type).append(" file=").append(file).append(" payloadBytes=")
                .append(data.length).append(" payloadSha256=");
        byte[] hash = null;
        try {
            hash = AddressFormatter.sha256(data);
        } catch (NoSuchAlgorithmException e) {
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        Log.i("NativeHuawei", builder.append(hex.toString()).toString());
        scheduleUploadWatchdog(address, upload, "waiting for upload metadata response");
        return true;
    }

    /**
     * True when a command owns the queue or any command waits in it.
     */
    public final boolean hasQueuedCommands(String address) {
        WriteQueue waiter = (WriteQueue) commandQueues.get(address);
        boolean busy = false;
        if (waiter == null) {
            return false;
        }
        synchronized (waiter) {
            if (waiter.owner != null || !waiter.queue.isEmpty()) {
                busy = true;
            }
        }
        return busy;
    }

    /**
     * Starts a waiting upload only when no transfer is active and the command queue is idle; a
     * failed start drops it and reports the install failed.
     */
    public final void startPendingUpload(String address) {
        ConcurrentHashMap pending = this.pendingUploads;
        Command queued = (Command) pending.get(address);
        if (queued != null && !uploadSessions.containsKey(address) && !hasQueuedCommands(address)
                && !startUpload(address, queued)) {
            pending.remove(address);
            notifyInstallProgress(0, false);
            notifyInstallMessage("Unable to start native upload.");
            notifyInstallFailed(address, "Unable to start native upload.");
        }
    }

    /**
     * An expired deadline is removed on the first check after it passes.
     */
    public final boolean inWatchfaceQuietPeriod(String address) {
        ConcurrentHashMap quiet = watchfaceQuietUntil;
        Long until = (Long) quiet.get(address);
        if (until == null) {
            return false;
        }
        if (SystemClock.elapsedRealtime() < until) {
            return true;
        }
        quiet.remove(address);
        return false;
    }

    /**
     * Creates the socket and registers a session for it before connecting on a new thread with a
     * BridgeTask. Returns false when the socket cannot be created, which lets connect fall back to
     * GATT; a SecurityException is rethrown after the session is removed.
     */
    public final boolean connectRfcomm(BluetoothDevice device, String address) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService("bluetooth");
        BluetoothAdapter adapter;
        if (manager != null) {
            adapter = manager.getAdapter();
        } else {
            adapter = null;
        }
        ConcurrentHashMap sessions = sessionsByAddress;
        try {
            if (adapter != null) {
                // Discovery is stopped before the connect attempt.
                adapter.cancelDiscovery();
            }
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(HuaweiNativeBridge.RFCOMM_SERVICE);
            DeviceSession session = new DeviceSession(address, socket);
            session.authKey = secretStore.loadAuthKey(address);
            session.pinCode = (byte[]) storedPinsByAddress.get(address);
            sessions.put(address, session);
            new Thread(new BridgeTask(this, address, device, 1), "NativeHuaweiRfcommConnect").start();
            Log.i("NativeHuawei", "RFCOMM connect scheduled address=" + maskAddress(address) + " androidBondState="
                    + device.getBondState() + " hasStoredKey=" + (session.authKey != null) + " storedKeyId="
                    + keyFingerprint(session.authKey) + " hasStoredPin=" + (session.pinCode != null));
            return true;
        } catch (IOException e) {
            Log.w("NativeHuawei", "RFCOMM socket create failed address=" + maskAddress(address), e);
            sessions.remove(address);
            return false;
        } catch (SecurityException e) {
            sessions.remove(address);
            throw e;
        }
    }

    /**
     * An upload counts as active while running, waiting, awaiting confirmation, or while a
     * user-visible watchface recovery is pending; management traffic defers to all of these.
     */
    public final boolean isUploadActive(String address) {
        PendingRequest recovery = (PendingRequest) recoveryActions.get(address);
        if (!uploadSessions.containsKey(address) && !pendingUploads.containsKey(address)
                && !installingWatchfaces.containsKey(address)) {
            if (recovery != null) {
                ValueTriple operation = recovery.operation;
                if (operation != null && operation.userVisible) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The cooldown after a failure or an install timeout. Expired entries are removed the first
     * time they are checked.
     */
    public final boolean isInCooldown(String address) {
        Long until = (Long) cooldownUntil.get(address);
        if (until == null) {
            return false;
        }
        if (SystemClock.elapsedRealtime() < until) {
            return true;
        }
        cooldownUntil.remove(address);
        return false;
    }

    public final boolean inQuietPeriod(String address) {
        ConcurrentHashMap quiet = this.quietUntil;
        Long until = (Long) quiet.get(address);
        if (until == null) {
            return false;
        }
        if (SystemClock.elapsedRealtime() < until) {
            return true;
        }
        quiet.remove(address);
        return false;
    }

    /**
     * Encodes the TLV, encrypts when the session runs encrypted transactions or the caller forces
     * it and a key exists, then slices to the session slice size and queues the frames. Encryption
     * wraps the data as tag 124 = 1, tag 125 nonce and tag 126 ciphertext. Returns false with no
     * session, permission, required key or working cipher.
     */
    public final boolean sendCommand(String address, byte serviceId, byte commandId, TlvList request,
            boolean forceEncryption) {
        DeviceSession connection = (DeviceSession) sessionsByAddress.get(address);
        if (connection != null && hasBluetoothConnectPermission(context)) {
            byte[] requestTlv = request.encode();
            // commands that are exchanged before a session key exists stay in plain text
            boolean preAuthCommand = serviceId == 1 && (commandId == 19 || commandId == 15 || commandId == 14);
            boolean encrypt = (connection.transactionCrypted || forceEncryption) && connection.authKey != null
                    && !preAuthCommand;
            if (forceEncryption && connection.authKey == null) {
                Locale locale = Locale.US;
                Log.w("NativeHuawei", "encrypted packet requested without session key address=" + maskAddress(address)
                        + " service=0x" + String.format(locale, "%02X", Integer.valueOf(serviceId & 0xff))
                        + " command=0x" + String.format(locale, "%02X", Integer.valueOf(commandId & 0xff)));
                return false;
            }
            if (encrypt) {
                long counter = connection.encryptionCounter;
                byte[] nonce = AddressFormatter.buildNonce(connection.deviceSupportType, counter);
                byte[] encrypted = AddressFormatter.transform(1, requestTlv, connection.authKey, nonce,
                        connection.encryptMethod, connection.deviceSupportType);
                if (encrypted == null) {
                    return false;
                }
                // Support type 4 leaves the counter unchanged; other types advance it from the
                // nonce just used.
                if (connection.deviceSupportType != 4) {
                    connection.encryptionCounter = AddressFormatter.counterFrom(nonce);
                }
                TlvList wrapped = new TlvList();
                wrapped.putByte(124, (byte) 1);
                wrapped.putValue(125, nonce);
                wrapped.putValue(126, encrypted);
                requestTlv = wrapped.encode();
            }
            // Command frames use a 4 ms gap between pieces of one frame and none after the frame
            // ends.
            return writeFrames(address, AddressFormatter.buildFrames(serviceId, commandId, requestTlv,
                    connection.sliceSize), 4L, 0L);
        }
        return false;
    }

    /**
     * Persistent per-device id: 16 random bytes stored as hex on first use and returned as that
     * hex text in UTF-8, 32 bytes that stay the same across sessions.
     */
    public final byte[] getHiChainId(String address) {
        HuaweiDeviceStore store = secretStore;
        String key = "hichain_id_" + HuaweiDeviceStore.normalizeAddress(address);
        SharedPreferences prefs = (SharedPreferences) store.target;
        String id = prefs.getString(key, null);
        if (TextUtils.isEmpty(id)) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            id = HuaweiDeviceStore.toHex(bytes);
            prefs.edit().putString(key, id).apply();
        }
        return id.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Starts the next GATT write when none is in flight and the link interval has passed; RFCOMM
     * sessions never use this queue. A write due later is deferred once through a
     * DeviceStateRunnable. Each start increments writeGeneration and posts an 8 s WriteTimeoutTask
     * carrying it.
     */
    public final void writeNext(DeviceSession session) {
        if (!hasBluetoothConnectPermission(context) || session.rfcomm != null) {
            return;
        }
        PendingChunk chunk;
        int attempt;
        synchronized (session.writeQueue) {
            if (session.closed || session.writeInFlight) {
                return;
            }
            long delay = session.nextWriteTimeMs - SystemClock.elapsedRealtime();
            if (delay > 0L) {
                if (!session.writeDelayScheduled) {
                    session.writeDelayScheduled = true;
                    mainHandler.postDelayed(new DeviceStateRunnable(this, session, 0), delay);
                }
                return;
            }
            chunk = (PendingChunk) session.writeQueue.peek();
            if (chunk == null) {
                return;
            }
            chunk.attempts++;
            session.writeInFlight = true;
            session.currentWrite = chunk;
            attempt = session.writeGeneration + 1;
            session.writeGeneration = attempt;
        }
        try {
            boolean started;
            BluetoothGatt gatt = session.gatt;
            if (gatt != null) {
                BluetoothGattCharacteristic characteristic = session.writeCharacteristic;
                if (characteristic != null) {
                    if (Build.VERSION.SDK_INT < 33) {
                        // Write type 2 is WRITE_TYPE_DEFAULT, a write with response, so each chunk
                        // gets its own completion.
                        characteristic.setWriteType(2);
                        session.writeCharacteristic.setValue(chunk.data);
                        started = session.gatt.writeCharacteristic(session.writeCharacteristic);
                    } else {
                        started = gatt.writeCharacteristic(characteristic, chunk.data, 2) == 0;
                    }
                } else {
                    started = false;
                }
            } else {
                started = false;
            }
            if (started) {
                mainHandler.postDelayed(new WriteTimeoutTask(this, session, attempt), 8000L);
                return;
            }
            onWriteComplete(session, attempt, false, "write request rejected");
        } catch (SecurityException e) {
            onWriteComplete(session, attempt, false, "missing Bluetooth permission");
        }
    }

    public final void incrementFailureCount(String address) {
        int count = getFailureCount(address) + 1;
        failureCounts.put(address, count);
    }

    public final int getFailureCount(String address) {
        Integer count = (Integer) failureCounts.get(address);
        if (count != null) {
            return count;
        }
        return 0;
    }

    /**
     * Drops every upload stage for the device, counts a failure, starts an 8 s cooldown and clears
     * waiting management commands; the active queue owner is left in place.
     */
    public final void abortUpload(String address) {
        uploadSessions.remove(address);
        pendingUploads.remove(address);
        installingWatchfaces.remove(address);
        incrementFailureCount(address);
        Long until = SystemClock.elapsedRealtime() + 8000L;
        cooldownUntil.put(address, until);
        clearCommandQueue(address);
    }

    public final void markAuthenticationRequired(String address) {
        Log.i("NativeHuawei", "authentication required address=" + maskAddress(address));
        DeviceRegistry registry = this.deviceStore;
        DeviceInfo info = registry.getDevice(address);
        if (info != null) {
            registry.addDevice(withStatus(info, "Authentication required", false, false, false, true));
            notifyDeviceChanged(address);
        }
    }

    /**
     * Only waiting commands are dropped; the active owner still waits for its reply or timeout.
     */
    public final void clearCommandQueue(String address) {
        WriteQueue waiter = (WriteQueue) commandQueues.get(address);
        if (waiter == null) {
            return;
        }
        synchronized (waiter) {
            waiter.queue.clear();
        }
    }

    /**
     * Runs once per session. Marks the device initialized, asks for product info again when no
     * serial is stored, sends the status requests and, if a recovery that already reconnected is
     * waiting, replays it 800 ms later.
     */
    public final void markReady(String address, DeviceSession session, String reason) {
        if (!session.ready) {
            session.ready = true;
            Context appContext = this.context;
            AddressFormatter.log(appContext, "native protocol ready");
            DeviceRegistry registry = this.deviceStore;
            DeviceInfo info = registry.getDevice(address);
            if (info != null) {
                registry.addDevice(withStatus(info, "Native initialized", true, true, false, false));
                notifyDeviceChanged(address);
            }
            Log.i("NativeHuawei", "native protocol ready address=" + maskAddress(address) + " reason=" + reason);
            if (info != null && TextUtils.isEmpty(info.serial)) {
                AddressFormatter.log(appContext, "product info retry after ready; sent="
                        + sendCommand(address, (byte) 1, (byte) 7, buildPhoneInfoRequest(), false));
            }
            requestStatus(address);
            PendingRequest recovery = (PendingRequest) recoveryActions.get(address);
            if (recovery != null && recovery.reconnected) {
                mainHandler.postDelayed(new RecoveryTask(this, address, recovery, 2), 800L);
            }
        }
    }

    /**
     * Clears operation state without closing the link: upload stages, the recorded watchface
     * operation, timers, waiting management commands and unsent GATT chunks; counts a failure.
     */
    public final void resetOperations(String address) {
        uploadSessions.remove(address);
        pendingUploads.remove(address);
        installingWatchfaces.remove(address);
        watchfaceOperations.remove(address);
        incrementFailureCount(address);
        clearCommandQueue(address);
        cooldownUntil.remove(address);
        watchfaceQuietUntil.remove(address);
        quietUntil.remove(address);
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session != null) {
            synchronized (session.writeQueue) {
                session.writeQueue.clear();
            }
        }
    }

    /**
     * Tears down everything for the address: the command queue and its owner, counters, timers,
     * upload stages (pending uploads only when asked), the RFCOMM link, GATT writes and handle,
     * and the socket. Marking the session closed under the write-queue lock stops later writes and
     * ignores late write reports; notifyAll wakes any thread waiting on that lock. Returns true if
     * a session or GATT handle existed.
     */
    public final boolean closeSession(boolean clearPendingUpload, String address) {
        WriteQueue waiter = (WriteQueue) commandQueues.remove(address);
        if (waiter != null) {
            synchronized (waiter) {
                waiter.queue.clear();
                waiter.owner = null;
            }
        }
        failureCounts.remove(address);
        cooldownUntil.remove(address);
        watchfaceQuietUntil.remove(address);
        quietUntil.remove(address);
        uploadSessions.remove(address);
        installingWatchfaces.remove(address);
        if (clearPendingUpload) {
            pendingUploads.remove(address);
        }
        watchfaceOperations.remove(address);
        pendingPackageNames.remove(address);
        DeviceSession session = (DeviceSession) sessionsByAddress.remove(address);
        boolean removed = false;
        if (session != null) {
            RfcommLink rfcomm = session.rfcomm;
            if (rfcomm != null) {
                rfcomm.close();
            }
            synchronized (session.writeQueue) {
                session.closed = true;
                session.writeQueue.clear();
                session.writeInFlight = false;
                session.currentWrite = null;
                session.writeQueue.notifyAll();
            }
            closeQuietly(session.socket);
            removed = true;
        }
        BluetoothGatt gatt = (BluetoothGatt) gattByAddress.remove(address);
        if (gatt != null) {
            try {
                Log.d("NativeHuawei", "closing previous GATT address=" + maskAddress(address));
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException e) {
            }
            return true;
        }
        return removed;
    }

    /**
     * Appends new bytes to the leftover from the last call and cuts out whole frames: the 0x5A
     * marker, a 2-byte big-endian body length, the body and a 2-byte checksum, body length + 5
     * bytes in all. Example: 5A 00 05, five body bytes and two checksum bytes make a 10-byte
     * frame. A body length below 3 skips one byte to resync; an incomplete frame waits for the
     * next call.
     */
    public final void onDataReceived(byte[] data, String address) {
        DeviceSession connection = (DeviceSession) sessionsByAddress.get(address);
        if (connection == null || data == null) {
            return;
        }
        ArrayList frames = new ArrayList<>();
        synchronized (connection) {
            byte[] buffered = connection.inputBuffer;
            byte[] input;
            if (buffered != null && buffered.length != 0) {
                input = new byte[buffered.length + data.length];
                System.arraycopy(buffered, 0, input, 0, buffered.length);
                System.arraycopy(data, 0, input, buffered.length, data.length);
            } else {
                input = (byte[]) data.clone();
            }
            int position = 0;
            while (position < input.length) {
                // frames start with the 0x5A marker
                while (position < input.length && input[position] != 90) {
                    position++;
                }
                int remaining = input.length - position;
                if (remaining < 5) {
                    break;
                }
                int next = position + 1;
                int bodyLength = (input[next] & 0xff) << 8 | input[position + 2] & 0xff;
                int frameLength = bodyLength + 5;
                if (bodyLength < 3 || frameLength > 65540) {
                    position = next;
                    continue;
                }
                if (remaining < frameLength) {
                    break;
                }
                int end = position + frameLength;
                frames.add(Arrays.copyOfRange(input, position, end));
                position = end;
            }
            connection.inputBuffer = position < input.length ? Arrays.copyOfRange(input, position, input.length) : null;
        }
        if (!connection.authenticated && data.length > 0) {
            byte[] buffered = connection.inputBuffer;
            AddressFormatter.log(this.context, "protocol input; frames=" + frames.size() + "; buffered="
                    + (buffered != null ? buffered.length : 0));
        }
        int size = frames.size();
        int index = 0;
        while (index < size) {
            byte[] frame = (byte[]) frames.get(index);
            index++;
            PacketComponent packet;
            // The body holds a slice flag byte, a slice index byte only when the flag is 1, 2 or
            // 3, then the payload. The CRC16 covers every byte before the checksum, and a start
            // slice or unsliced body must also hold service and command bytes.
            if (frame != null && frame.length >= 7 && frame[0] == 90) {
                ByteBuffer buffer = ByteBuffer.wrap(frame);
                buffer.get();
                int length = buffer.getShort() & 0xffff;
                if (length + 5 <= frame.length && length >= 3) {
                    int start = buffer.position();
                    byte sliceFlag = buffer.get();
                    byte sliceIndex = sliceFlag != 1 && sliceFlag != 2 && sliceFlag != 3 ? (byte) 0 : buffer.get();
                    int bodyLength = length - (buffer.position() - start);
                    byte[] body = new byte[bodyLength];
                    buffer.get(body);
                    short checksum = buffer.getShort();
                    int checkedLength = buffer.position() - 2;
                    boolean sliced = sliceFlag == 1 || sliceFlag == 2 || sliceFlag == 3;
                    if ((short) AddressFormatter.crc16(Arrays.copyOf(frame, checkedLength)) == checksum
                            && (sliced && sliceFlag != 1 || bodyLength >= 2)) {
                        byte serviceId = bodyLength >= 1 ? body[0] : (byte) 0;
                        byte commandId = bodyLength >= 2 ? body[1] : (byte) 0;
                        byte[] tlvBytes = bodyLength >= 2 ? Arrays.copyOfRange(body, 2, bodyLength) : new byte[0];
                        packet = new PacketComponent(serviceId, commandId, TlvList.parse(tlvBytes), body, sliceFlag,
                                sliceIndex);
                    } else {
                        packet = null;
                    }
                } else {
                    packet = null;
                }
            } else {
                packet = null;
            }
            // Flag 1 starts a new slice buffer, 2 appends, and 3 appends and parses the joined
            // bytes as one packet; an unsliced packet drops any half-built buffer, and a
            // continuation without a start is discarded.
            if (packet != null) {
                byte[] payload = packet.payload;
                int flag = packet.sliceFlag & 0xff;
                if (flag != 1 && flag != 2 && flag != 3) {
                    connection.sliceBuffer = null;
                } else if (flag == 1) {
                    connection.sliceBuffer = (byte[]) payload.clone();
                    packet = null;
                } else {
                    byte[] started = connection.sliceBuffer;
                    if (started == null) {
                        Log.w("NativeHuawei", "discard Huawei continuation slice without start");
                        packet = null;
                    } else {
                        int joinedLength = started.length + payload.length;
                        byte[] joined = new byte[joinedLength];
                        System.arraycopy(started, 0, joined, 0, started.length);
                        System.arraycopy(payload, 0, joined, started.length, payload.length);
                        if (flag != 2) {
                            connection.sliceBuffer = null;
                            if (joinedLength < 2) {
                                packet = null;
                            } else {
                                byte serviceId = joined[0];
                                byte commandId = joined[1];
                                byte[] tlvBytes = Arrays.copyOfRange(joined, 2, joinedLength);
                                packet = new PacketComponent(serviceId, commandId, TlvList.parse(tlvBytes), joined,
                                        (byte) 0, (byte) 0);
                            }
                        } else {
                            connection.sliceBuffer = joined;
                            packet = null;
                        }
                    }
                }
                if (packet != null) {
                    onPacket(address, connection, packet);
                }
                continue;
            }
            Log.w("NativeHuawei",
                    "discard malformed Huawei frame address=" + maskAddress(address) + " bytes=" + frame.length);
            AddressFormatter.log(this.context, "protocol frame rejected; bytes=" + frame.length);
        }
    }

    public final void startQuietPeriod(String address) {
        Long until = SystemClock.elapsedRealtime() + 1500L;
        quietUntil.put(address, until);
    }

    /**
     * Releases the queue owner only if it is the command this reply answers, then posts a deferred
     * action 150 ms later.
     */
    public final void completeCommand(String address, byte serviceId, byte commandId) {
        WriteQueue waiter = (WriteQueue) commandQueues.get(address);
        if (waiter != null) {
            boolean completed;
            synchronized (waiter) {
                PendingCommand active = waiter.owner;
                if (active != null && active.serviceId == serviceId && active.commandId == commandId) {
                    waiter.owner = null;
                    completed = true;
                } else {
                    completed = false;
                }
            }
            if (completed) {
                mainHandler.postDelayed(new DeferredBridgeAction(this, address, 1), 150L);
            }
        }
    }

    /**
     * Posts a TaskRunnable2 1.5 s out holding the session and the fallback task for this handshake
     * step.
     */
    public final void scheduleStepTimeout(String address, DeviceSession session, Runnable fallback) {
        TaskRunnable2 guard = new TaskRunnable2(this, address, session, fallback, 9);
        mainHandler.postDelayed(guard, 1500L);
    }

    /**
     * Runs once per session after authentication: sends product info, time, battery and
     * supported-services requests, then shows the device as finishing. The 1/2 reply starts the
     * capability handshake.
     */
    public final void onAuthenticated(String address) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session != null && session.authenticated && !session.postAuthStarted) {
            session.postAuthStarted = true;
            Context appContext = this.context;
            AddressFormatter.log(appContext, "authentication complete; requesting product info and battery");
            DeviceRegistry registry = this.deviceStore;
            DeviceInfo info = registry.getDevice(address);
            String name;
            if (info == null || TextUtils.isEmpty(name = info.name)) {
                name = "HUAWEI Watch";
            }
            // Example: UTC-5 is -18000 s, giving hour byte 5 + 128 = 133 and minutes 0; UTC+5:30
            // is 19800 s, giving 5 and 30.
            int offsetSeconds = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
            // negative offsets set the high bit of the hour byte
            int offsetHours = offsetSeconds < 0 ? -offsetSeconds / 3600 + 128 : offsetSeconds / 3600;
            int offsetMinutes = Math.abs(offsetSeconds) / 60 % 60;
            boolean productInfo = sendCommand(address, (byte) 1, (byte) 7, buildPhoneInfoRequest(), false);
            TlvList timeTlv = new TlvList();
            // Current time as 32-bit Unix seconds.
            int now = (int) (System.currentTimeMillis() / 1000L);
            timeTlv.putValue(1, ByteBuffer.allocate(4).putInt(now).array());
            timeTlv.putValue(2, new byte[]{(byte) offsetHours, (byte) offsetMinutes});
            boolean time = sendCommand(address, (byte) 1, (byte) 5, timeTlv, false);
            TlvList batteryTlv = new TlvList();
            batteryTlv.putValue(1, new byte[0]);
            boolean battery = sendCommand(address, (byte) 1, (byte) 8, batteryTlv, false);
            TlvList servicesTlv = new TlvList();
            servicesTlv.putValue(1, SUPPORTED_SERVICE_IDS);
            boolean services = sendCommand(address, (byte) 1, (byte) 2, servicesTlv, false);
            Log.i("NativeHuawei", "post-auth initialization address=" + maskAddress(address) + " productInfo="
                    + productInfo + " time=" + time + " battery=" + battery + " supportedServices=" + services
                    + " pairingFinalization=deferred deviceName=" + name);
            AddressFormatter.log(appContext, "initial requests; productInfo=" + productInfo + "; battery=" + battery
                    + "; services=" + services);
            if (info != null) {
                registry.addDevice(withStatus(info, "Finishing native initialization", true, false, false, false));
                notifyDeviceChanged(address);
            }
        }
    }

    /**
     * Entry point for connecting. Devices of another backend, a missing address or missing
     * permission throw UnsupportedOperationException. An authenticated session is kept and only
     * re-runs post-auth setup; otherwise the old session is closed, RFCOMM is tried and GATT is
     * the fallback.
     */
    public final void connect(DeviceInfo info) {
        String address = info.address;
        Object backend = info.device;
        HuaweiDeviceStore store = secretStore;
        String account = store.getHuaweiAccount(address);
        StringBuilder builder = new StringBuilder("connect start; accountPresent=").append(!TextUtils.isEmpty(account))
                .append("; storedKeyPresent=");
        byte[] storedKey = store.loadAuthKey(address);
        Context appContext = this.context;
        AddressFormatter.log(appContext, builder.append(storedKey != null).toString());
        Log.i("NativeHuawei", "connect start address=" + maskAddress(address) + " name=" + info.name
                + " huaweiIdPresent=" + !TextUtils.isEmpty(account));
        if (backend != null && !(backend instanceof BluetoothDevice)) {
            throw new UnsupportedOperationException("Device belongs to another backend");
        }
        if (TextUtils.isEmpty(address) || !hasBluetoothConnectPermission(appContext)) {
            Log.w("NativeHuawei", "connect unavailable address=" + maskAddress(address));
            throw new UnsupportedOperationException("Native BLE connection is unavailable");
        }
        BluetoothDevice device = backend instanceof BluetoothDevice ? (BluetoothDevice) backend
                : getRemoteDevice(address);
        if (device == null) {
            Log.w("NativeHuawei", "connect failed: remote device unavailable address=" + maskAddress(address));
            throw new UnsupportedOperationException("Native BLE device is unavailable");
        }
        Log.i("NativeHuawei", "connect Bluetooth bond state address=" + maskAddress(address) + " androidBondState="
                + device.getBondState() + " hasStoredAuthKey=" + (store.loadAuthKey(address) != null));
        DeviceSession existing = (DeviceSession) sessionsByAddress.get(address);
        if (existing != null && existing.authenticated) {
            Log.i("NativeHuawei", "connect skipped: already authenticated address=" + maskAddress(address));
            onAuthenticated(address);
            return;
        }
        DeviceInfo connecting = withStatus(info, "Connecting", false, false, true, false);
        this.deviceStore.addDevice(connecting);
        notifyDeviceChanged(address);
        closeSession(true, address);
        try {
            if (prefersRfcomm(device) && connectRfcomm(device, address)) {
                return;
            }
            connectGatt(device, address);
        } catch (SecurityException e) {
            Log.w("NativeHuawei", "connect failed: missing Bluetooth permission address=" + maskAddress(address), e);
            throw new UnsupportedOperationException("Missing Bluetooth permission", e);
        }
    }

    /**
     * Handles a busy result. An existing recovery for the same target, matched by file, operation
     * and visibility or by package, is reused so its attempt count carries on. The first attempt
     * retries after 800 ms, the second reconnects after 1.2 s, and any later attempt, or any
     * attempt after reconnecting, fails.
     */
    public final void recoverBusyOperation(String address, PendingRequest recovery) {
        ConcurrentHashMap recoveries = this.recoveryActions;
        PendingRequest existing = (PendingRequest) recoveries.get(address);
        if (existing != null) {
            ValueTriple existingOperation = existing.operation;
            int existingType = existing.type;
            int newType = recovery.type;
            ValueTriple newOperation = recovery.operation;
            boolean sameOperation = false;
            if (existingType == newType) {
                if (existingType != 1) {
                    if (existingType == 2) {
                        sameOperation = TextUtils.equals(existing.packageName, recovery.packageName);
                    }
                } else if (existingOperation != null && newOperation != null
                        && TextUtils.equals(existingOperation.file, newOperation.file)
                        && existingOperation.operation == newOperation.operation
                        && existingOperation.userVisible == newOperation.userVisible) {
                    sameOperation = true;
                }
            }
            if (sameOperation) {
                recovery = existing;
            }
        }
        ValueTriple operation = recovery.operation;
        recoveries.put(address, recovery);
        recovery.attempts++;
        Log.w("NativeHuawei", "watch service returned 100004; recovery attempt address=" + maskAddress(address)
                + " type=" + recovery.type + " attempts=" + recovery.attempts + " reconnected=" + recovery.reconnected);
        resetOperations(address);
        boolean reconnected = recovery.reconnected;
        Handler handler = this.mainHandler;
        if (!reconnected && recovery.attempts == 1) {
            if (operation != null && operation.userVisible) {
                notifyInstallMessage("Watch service busy. Retrying...");
            }
            handler.postDelayed(new RecoveryTask(this, address, recovery, 1), 800L);
            return;
        }
        if (!reconnected && recovery.attempts == 2) {
            if (operation != null && operation.userVisible) {
                notifyInstallMessage("Watch service busy. Reconnecting...");
            }
            handler.postDelayed(new RecoveryTask(this, address, recovery, 0), 1200L);
            return;
        }
        failRecovery(address, recovery, "Watch service rejected the operation after reconnect (100004).");
    }

    /**
     * Re-issues the recovered action, a watchface operation queued urgently or an app delete; when
     * it cannot be queued the recovery fails.
     */
    public final void replayRecovery(String address, PendingRequest recovery) {
        int type = recovery.type;
        ValueTriple operation = recovery.operation;
        String packageName = recovery.packageName;
        Log.i("NativeHuawei", "replaying recovered watch action address=" + maskAddress(address) + " type=" + type
                + " attempts=" + recovery.attempts + " reconnected=" + recovery.reconnected);
        if (type != 1) {
            if (type == 2 && !TextUtils.isEmpty(packageName) && deleteApp(address, packageName)) {
                return;
            }
        } else if (operation != null) {
            boolean visible = operation.userVisible;
            if (operateWatchface(address, new ValueTriple(operation.file, operation.operation, visible), true)) {
                if (visible) {
                    notifyInstallProgress(99, true);
                    notifyInstallMessage(recovery.reconnected ? "Reconnected. Retrying watchface activation..."
                            : "Retrying watchface activation...");
                }
                return;
            }
        }
        failRecovery(address, recovery, "Unable to retry watch operation.");
    }

    /**
     * Moves the next waiting command into the owner slot and sends it. During an upload only a
     * command marked to bypass uploads may go. A send failure frees the slot and recursively tries
     * the next one. A sent command gets a CommandTimeoutTask after 8 s if a reply is awaited,
     * otherwise after 150 ms.
     */
    public final void sendNextCommand(String address) {
        WriteQueue waiter = (WriteQueue) commandQueues.get(address);
        if (waiter == null) {
            return;
        }
        if (isUploadActive(address)) {
            synchronized (waiter) {
                PendingCommand head = waiter.owner;
                if (head == null) {
                    head = (PendingCommand) waiter.queue.peek();
                }
                if (head == null || !head.bypassesUpload) {
                    return;
                }
            }
        }
        PendingCommand next;
        synchronized (waiter) {
            if (waiter.owner != null) {
                return;
            }
            next = (PendingCommand) waiter.queue.poll();
            if (next == null) {
                return;
            }
            waiter.owner = next;
        }
        if (!sendCommand(address, next.serviceId, next.commandId, next.tlv, next.encrypted)) {
            synchronized (waiter) {
                if (waiter.owner == next) {
                    waiter.owner = null;
                }
            }
            sendNextCommand(address);
            return;
        }
        Locale locale = Locale.US;
        Log.d("NativeHuawei", "management command sent address=" + maskAddress(address) + " service=0x"
                + String.format(locale, "%02X", Integer.valueOf(next.serviceId & 0xff)) + " command=0x"
                + String.format(locale, "%02X", Integer.valueOf(next.commandId & 0xff)));
        if (next.awaitsResponse) {
            mainHandler.postDelayed(new CommandTimeoutTask(this, address, next, 0), 8000L);
            return;
        }
        mainHandler.postDelayed(new CommandTimeoutTask(this, address, next, 1), 150L);
    }

    /**
     * 42/3 with an empty tag 129; not queued while an upload is active.
     */
    public final boolean requestAppList(String address) {
        if (isUploadActive(address)) {
            Log.d("NativeHuawei", "app list skipped while upload is active address=" + maskAddress(address));
            return false;
        }
        TlvList request = new TlvList();
        request.putValue(129, new byte[0]);
        return enqueueCommand(address, new PendingCommand((byte) 42, (byte) 3, request), false);
    }

    /**
     * 42/1 with tag 1 = 1 and the package name at tag 2, queued at the front.
     */
    public final boolean deleteApp(String address, String packageName) {
        TlvList payload = new TlvList();
        payload.putByte(1, (byte) 1);
        payload.putValue(2, packageName.getBytes(StandardCharsets.UTF_8));
        return enqueueCommand(address, new PendingCommand((byte) 42, (byte) 1, payload, false, true, true, null, false,
                packageName), true);
    }

    /**
     * Skips for an upload or quiet period return true rather than false; otherwise the app list is
     * queued and a deferred action is posted 400 ms later.
     */
    public final boolean refreshManagementLists(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        if (isUploadActive(address)) {
            Log.d("NativeHuawei",
                    "management list request skipped while upload is active address=" + maskAddress(address));
            return true;
        }
        if (inWatchfaceQuietPeriod(address)) {
            Log.d("NativeHuawei", "management list request skipped during quiet period address=" + maskAddress(address));
            return true;
        }
        boolean queued = requestAppList(address);
        mainHandler.postDelayed(new DeferredBridgeAction(this, address, 2), 400L);
        return queued;
    }

    /**
     * Splits frames into transport-sized pieces: the limit is the session MTU, unbounded when 0 or
     * less, and for GATT also capped by gattPayloadSize with a floor of 20. Example: limit 20 and
     * a 45-byte frame give 20, 20 and 5 bytes, only the last marked as ending the frame. GATT
     * pieces join the write queue; RFCOMM pieces are copied and written on the link's executor.
     */
    public final boolean writeFrames(String address, ArrayList frames, long silentWriteIntervalMs,
            long frameIntervalMs) {
        DeviceSession connection = (DeviceSession) sessionsByAddress.get(address);
        if (connection != null && !frames.isEmpty() && hasBluetoothConnectPermission(context)) {
            int limit = connection.mtu;
            if (limit <= 0) {
                limit = Integer.MAX_VALUE;
            }
            if (connection.gatt != null) {
                limit = Math.min(limit, Math.max(20, connection.gattPayloadSize));
            }
            ArrayList slices = new ArrayList<>();
            ArrayList lastInFrame = new ArrayList<>();
            if (limit > 0) {
                int size = frames.size();
                int i = 0;
                while (i < size) {
                    byte[] frame = (byte[]) frames.get(i);
                    i++;
                    if (frame != null && frame.length != 0) {
                        int end;
                        for (int offset = 0; offset < frame.length; offset = end) {
                            end = offset + limit;
                            slices.add(Arrays.copyOfRange(frame, offset, Math.min(frame.length, end)));
                            lastInFrame.add(end >= frame.length);
                        }
                    }
                }
            }
            if (!slices.isEmpty()) {
                RfcommLink rfcomm = connection.rfcomm;
                if (rfcomm == null) {
                    synchronized (connection.writeQueue) {
                        if (connection.closed) {
                            return false;
                        }
                        for (int i = 0; i < slices.size(); i++) {
                            boolean last = (Boolean) lastInFrame.get(i);
                            connection.writeQueue.add(new PendingChunk((byte[]) slices.get(i), last,
                                    last ? frameIntervalMs : silentWriteIntervalMs));
                        }
                    }
                    writeNext(connection);
                    return true;
                }
                // RFCOMM waits at least the link interval between frames.
                long frameDelay = Math.max(frameIntervalMs, Math.max(0L, connection.linkIntervalMs));
                Log.d("NativeHuawei", "RFCOMM transaction address=" + maskAddress(address) + " frames="
                        + slices.size() + " waitMs=" + frameDelay);
                if (!slices.isEmpty() && !((AtomicBoolean) rfcomm.stopped).get()) {
                    ArrayList copies = new ArrayList<>(slices.size());
                    int size = slices.size();
                    int i = 0;
                    while (i < size) {
                        byte[] slice = (byte[]) slices.get(i);
                        i++;
                        if (slice == null || slice.length == 0) {
                            return false;
                        }
                        copies.add((byte[]) slice.clone());
                    }
                    try {
                        ((ExecutorService) rfcomm.writeExecutor).execute(new RfcommWriteTask(rfcomm, copies, frameDelay));
                        return true;
                    } catch (RejectedExecutionException e) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Status refresh after readiness: battery, music status and storage, plus app and watchface
     * lists unless an upload is active; skipped before authentication.
     */
    public final void requestStatus(String address) {
        if (!TextUtils.isEmpty(address)) {
            DeviceSession connection = (DeviceSession) sessionsByAddress.get(address);
            if (connection == null || !connection.authenticated) {
                Log.d("NativeHuawei", "native status skipped before authentication address=" + maskAddress(address));
                return;
            }
            TlvList batteryRequest = new TlvList();
            batteryRequest.putValue(1, new byte[0]);
            boolean battery = sendCommand(address, (byte) 1, (byte) 8, batteryRequest, false);
            TlvList musicStatusRequest = new TlvList();
            musicStatusRequest.putValue(1, new byte[0]);
            musicStatusRequest.putValue(2, new byte[0]);
            musicStatusRequest.putValue(3, new byte[0]);
            boolean music = sendCommand(address, (byte) 37, (byte) 4, musicStatusRequest, false);
            TlvList storageRequest = new TlvList();
            storageRequest.putValue(1, new byte[0]);
            storageRequest.putValue(2, new byte[0]);
            storageRequest.putValue(3, new byte[0]);
            storageRequest.putValue(4, new byte[0]);
            storageRequest.putValue(5, new byte[0]);
            boolean musicStorage = sendCommand(address, (byte) 37, (byte) 13, storageRequest, false);
            boolean uploading = isUploadActive(address);
            if (!uploading) {
                requestAppList(address);
            }
            if (!uploading) {
                requestWatchfaceList(address);
            }
            AddressFormatter.log(context,
                    "status requests; battery=" + battery + "; music=" + music + "; extendedMusic=" + musicStorage);
        }
    }

    /**
     * Adds a management command. Non-priority commands that do not bypass uploads are refused
     * during cooldown, the watchface quiet period or an upload. A priority command goes to the
     * front without duplicate checks. Returns true also when an identical command was already
     * active or waiting.
     */
    public final boolean enqueueCommand(String address, PendingCommand command, boolean prioritize) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        Locale locale = Locale.US;
        if (session != null && session.authenticated) {
            if (!prioritize && !command.bypassesUpload) {
                ConcurrentHashMap cooldowns = cooldownUntil;
                Long until = (Long) cooldowns.get(address);
                if (until != null) {
                    if (SystemClock.elapsedRealtime() < until) {
                        Log.d("NativeHuawei", "management command skipped during cooldown address="
                                + maskAddress(address) + " service=0x"
                                + String.format(locale, "%02X", Integer.valueOf(command.serviceId & 0xff))
                                + " command=0x" + String.format(locale, "%02X", Integer.valueOf(command.commandId & 0xff)));
                        return false;
                    }
                    cooldowns.remove(address);
                }
            }
            if (!prioritize && !command.bypassesUpload && inWatchfaceQuietPeriod(address)) {
                Log.d("NativeHuawei", "management command skipped during quiet period address=" + maskAddress(address)
                        + " service=0x" + String.format(locale, "%02X", Integer.valueOf(command.serviceId & 0xff))
                        + " command=0x" + String.format(locale, "%02X", Integer.valueOf(command.commandId & 0xff)));
                return false;
            }
            if (!prioritize && isUploadActive(address) && !command.bypassesUpload) {
                Log.d("NativeHuawei", "management command skipped while upload is active address="
                        + maskAddress(address) + " service=0x"
                        + String.format(locale, "%02X", Integer.valueOf(command.serviceId & 0xff)) + " command=0x"
                        + String.format(locale, "%02X", Integer.valueOf(command.commandId & 0xff)));
                return false;
            }
            WriteQueue waiter = (WriteQueue) this.commandQueues.computeIfAbsent(address,
                    key -> new WriteQueue());
            synchronized (waiter) {
                if (!prioritize) {
                    // the same request already active or queued is not queued twice
                    PendingCommand active = waiter.owner;
                    if (active != null && !active.allowDuplicate && !command.allowDuplicate
                            && active.serviceId == command.serviceId && active.commandId == command.commandId) {
                        return true;
                    }
                    Iterator iterator = waiter.queue.iterator();
                    while (iterator.hasNext()) {
                        PendingCommand queued = (PendingCommand) iterator.next();
                        if (!queued.allowDuplicate && !command.allowDuplicate
                                && queued.serviceId == command.serviceId && queued.commandId == command.commandId) {
                            return true;
                        }
                    }
                    waiter.queue.add(command);
                } else {
                    waiter.queue.addFirst(command);
                }
            }
            sendNextCommand(address);
            return true;
        }
        Log.d("NativeHuawei", "management command skipped before authentication address=" + maskAddress(address)
                + " service=0x" + String.format(locale, "%02X", Integer.valueOf(command.serviceId & 0xff))
                + " command=0x" + String.format(locale, "%02X", Integer.valueOf(command.commandId & 0xff)));
        return false;
    }

    /**
     * 39/2 with tag 1 empty and tag 6 = 3; not queued while an upload is active.
     */
    public final boolean requestWatchfaceList(String address) {
        if (isUploadActive(address)) {
            Log.d("NativeHuawei", "watchface list skipped while upload is active address=" + maskAddress(address));
            return false;
        }
        TlvList request = new TlvList();
        request.putValue(1, new byte[0]);
        request.putByte(6, (byte) 3);
        return enqueueCommand(address, new PendingCommand((byte) 39, (byte) 2, request), false);
    }

    /**
     * Records the operation before queueing so the 39/3 reply can find it, removing the record
     * again if queueing fails and no newer operation replaced it. The file goes as name and
     * version split at the first underscore, with the operation code at tag 3.
     */
    public final boolean operateWatchface(String address, ValueTriple operation, boolean urgent) {
        ConcurrentHashMap operations = watchfaceOperations;
        operations.put(address, operation);
        String file = operation.file;
        byte operationType = operation.operation;
        String[] parts = splitNameVersion(file);
        Log.d("NativeHuawei", "watchface operation tlv file=" + file + " name=" + parts[0] + " version=" + parts[1]
                + " operation=" + operationType);
        TlvList payload = new TlvList();
        Charset charset = StandardCharsets.UTF_8;
        payload.putValue(1, parts[0].getBytes(charset));
        payload.putValue(2, parts[1].getBytes(charset));
        payload.putByte(3, operationType);
        boolean visible = operation.userVisible;
        boolean queued = enqueueCommand(address, new PendingCommand((byte) 39, (byte) 3, payload, true, true, true,
                operation, visible, null), urgent);
        if (!queued && (ValueTriple) operations.get(address) == operation) {
            operations.remove(address);
        }
        return queued;
    }

    /**
     * At most one PIN request per session.
     */
    public final void requestPinCode(String address) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session != null && !session.pinRequested) {
            session.pinRequested = true;
            Log.i("NativeHuawei", "send pincode request address=" + maskAddress(address));
            TlvList request = new TlvList();
            request.putValue(1, new byte[0]);
            sendCommand(address, (byte) 1, (byte) 44, request, false);
        }
    }

    /**
     * Fails any upload stage with the message, closes everything for the address and marks the
     * device disconnected.
     */
    public final void onTransportFailed(String address, String message) {
        boolean uploadOperation = this.uploadSessions.containsKey(address) || this.pendingUploads.containsKey(address)
                || installingWatchfaces.containsKey(address);
        Log.e("NativeHuawei", message + " address=" + maskAddress(address));
        AddressFormatter.log(context, "transport failed");
        if (uploadOperation) {
            abortUpload(address);
            notifyInstallProgress(0, false);
            notifyInstallMessage(message);
            notifyInstallFailed(address, message);
        }
        closeSession(true, address);
        DeviceRegistry registry = this.deviceStore;
        DeviceInfo info = registry.getDevice(address);
        if (info != null) {
            registry.addDevice(withStatus(info, "Disconnected", false, false, false, false));
            notifyDeviceChanged(address);
        }
    }

    public final String requireReadyAddress(DeviceInfo info) {
        if (TextUtils.isEmpty(info.address)) {
            throw new UnsupportedOperationException("Missing device address");
        }
        if (readySession(info) == null) {
            throw new UnsupportedOperationException("Native Huawei session is not ready");
        }
        return info.address;
    }

    /**
     * User-visible failures go through the install broadcasts; background ones show a toast and
     * refresh the lists.
     */
    public final void failRecovery(String address, PendingRequest recovery, String message) {
        recoveryActions.remove(address);
        resetOperations(address);
        ValueTriple operation = recovery.operation;
        if (operation != null && operation.userVisible) {
            notifyInstallProgress(0, false);
            notifyInstallMessage(message);
            notifyInstallFailed(address, message);
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        refreshManagementLists(address);
    }

    /**
     * Null for an empty address, missing permission, no adapter, or an address the adapter
     * rejects.
     */
    public final BluetoothDevice getRemoteDevice(String address) {
        if (!TextUtils.isEmpty(address)) {
            Context appContext = this.context;
            if (hasBluetoothConnectPermission(appContext)) {
                BluetoothManager manager = (BluetoothManager) appContext.getSystemService("bluetooth");
                BluetoothAdapter adapter;
                if (manager != null) {
                    adapter = manager.getAdapter();
                } else {
                    adapter = null;
                }
                if (adapter != null) {
                    try {
                        return adapter.getRemoteDevice(address);
                    } catch (IllegalArgumentException | SecurityException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Address first, then the upper-cased name when it can be read.
     */
    public final ArrayList identifiersOf(BluetoothDevice device) {
        ArrayList identifiers = new ArrayList<>();
        identifiers.add(device.getAddress());
        if (hasBluetoothConnectPermission(context)) {
            try {
                String name = device.getName();
                if (!TextUtils.isEmpty(name)) {
                    identifiers.add(name.toUpperCase(Locale.US));
                }
            } catch (SecurityException e) {
            }
        }
        return identifiers;
    }

    public final void onAcceptAgreementsResponse(String address, TlvList tlv) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session != null && session.authenticated) {
            session.acceptAgreementReceived = true;
            Log.i("NativeHuawei",
                    "accept agreements response address=" + maskAddress(address) + " tlv=" + describeTlv(tlv));
            requestReverseCapabilities(address, session);
        }
    }

    /**
     * Each call increments upload.generation and gives the new value to a RequestTask posted 30 s
     * out, so every watchdog carries a different generation from those before it.
     */
    public final void scheduleUploadWatchdog(String address, Command upload, String phase) {
        int generation = ++upload.generation;
        RequestTask watchdog = new RequestTask(this, address, upload, generation, phase);
        mainHandler.postDelayed(watchdog, 30000L);
    }

    public final void onActivityTypeResponse(String address, TlvList tlv) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        if (session != null && session.authenticated) {
            session.activityTypeReceived = true;
            Log.i("NativeHuawei", "activity type response address=" + maskAddress(address) + " tlv=" + describeTlv(tlv));
            requestWearStatus(address, session);
        }
    }

    /**
     * Agreement step (1/48): three named agreements, each stamped with the current time, go as
     * repeated tag 130 entries nested in tag 129. After sending it waits 1.5 s through a
     * HandshakeStepTask.
     */
    public final void requestAcceptAgreements(String address, DeviceSession session) {
        if (!session.acceptAgreementSupported) {
            requestReverseCapabilities(address, session);
            return;
        }
        if (session.acceptAgreementRequested) {
            return;
        }
        long now = System.currentTimeMillis();
        TlvList agreements = new TlvList();
        agreements.putValue(130, HiChainMessages.createPayload("software_update_service_statement", now).encode());
        agreements.putValue(130, HiChainMessages.createPayload("device_information_management", now).encode());
        agreements.putValue(130, HiChainMessages.createPayload("user_license_agreement", now).encode());
        TlvList request = new TlvList();
        request.putValue(129, agreements.encode());
        session.acceptAgreementRequested = sendCommand(address, (byte) 1, (byte) 48, request, false);
        Log.i("NativeHuawei", "accept agreements request address=" + maskAddress(address) + " sent="
                + session.acceptAgreementRequested);
        if (!session.acceptAgreementRequested) {
            requestReverseCapabilities(address, session);
            return;
        }
        mainHandler.postDelayed(new HandshakeStepTask(this, address, session, 5), 1500L);
    }

    /**
     * 1/19 reply: tag 1 must equal the expected response computed in sendAuthRequest. A match
     * authenticates the session; outside mode 2 the key is saved and setup starts, while in mode 2
     * bond parameters (1/15) are sent once and setup waits for the bond reply. A mismatch is only
     * logged.
     */
    public final void onAuthResponse(String address, TlvList tlv) {
        ConcurrentHashMap sessions = sessionsByAddress;
        DeviceSession session = (DeviceSession) sessions.get(address);
        if (session != null && session.expectedAuthResponse != null) {
            byte[] actual = tlv.getValue(1);
            Context appContext = this.context;
            if (actual != null && Arrays.equals(actual, session.expectedAuthResponse)) {
                AddressFormatter.log(appContext, "authentication response accepted");
                session.authenticated = true;
                session.transactionCrypted = !isHonorGsPro(address);
                Log.i("NativeHuawei", "auth response accepted address=" + maskAddress(address) + " transactionCrypted="
                        + session.transactionCrypted);
                int authMode = session.authMode;
                HuaweiDeviceStore store = secretStore;
                if (authMode != 2) {
                    store.saveAuthKey(session.authKey, address);
                    onAuthenticated(address);
                    return;
                }
                DeviceSession current = (DeviceSession) sessions.get(address);
                if (current != null && !current.bondParamsSent) {
                    current.bondParamsSent = true;
                    Log.i("NativeHuawei", "send bond params address=" + maskAddress(address));
                    String phoneAddress = store.getOrCreateClientMac(address);
                    // shortId is the last six hex digits of the client MAC. Example:
                    // 12:34:56:78:9A:BC becomes 123456789ABC, and characters 6 to 11 give 789ABC.
                    String shortId = phoneAddress.replace(":", "").substring(6, 12);
                    Charset charset = StandardCharsets.UTF_8;
                    byte[] shortIdBytes = shortId.getBytes(charset);
                    byte[] phoneAddressBytes = phoneAddress.getBytes(charset);
                    TlvList request = new TlvList();
                    request.putValue(1, new byte[0]);
                    request.putValue(3, shortIdBytes);
                    request.putByte(4, (byte) 2);
                    request.putValue(5, new byte[0]);
                    request.putValue(7, phoneAddressBytes);
                    request.putValue(9, new byte[0]);
                    sendCommand(address, (byte) 1, (byte) 15, request, false);
                }
            } else {
                AddressFormatter.log(appContext, "authentication response rejected; valuePresent=" + (actual != null));
                Log.w("NativeHuawei", "auth response mismatch address=" + maskAddress(address) + " actualPresent="
                        + (actual != null));
            }
        }
    }

    /**
     * Activity type step (1/18); wear status comes next.
     */
    public final void requestActivityType(String address, DeviceSession session) {
        if (!session.activityTypeSupported) {
            requestWearStatus(address, session);
            return;
        }
        if (session.activityTypeRequested) {
            return;
        }
        TlvList request = new TlvList();
        request.putValue(1, new byte[0]);
        session.activityTypeRequested = sendCommand(address, (byte) 1, (byte) 18, request, false);
        Log.i("NativeHuawei",
                "activity type request address=" + maskAddress(address) + " sent=" + session.activityTypeRequested);
        if (!session.activityTypeRequested) {
            requestWearStatus(address, session);
            return;
        }
        scheduleStepTimeout(address, session, new HandshakeStepTask(this, session, address, 6));
    }

    /**
     * Tag 1 battery byte, defaulting to the stored level; only 0 to 100 is stored.
     */
    public final void onBatteryResponse(String address, TlvList tlv) {
        DeviceRegistry registry = this.deviceStore;
        DeviceInfo current = registry.getDevice(address);
        if (current == null) {
            return;
        }
        int battery = tlv.getByte(1, current.batteryLevel);
        AddressFormatter.log(context, "battery response; tags=" + tlv.getTags() + "; levelValid="
                + (battery >= 0 && battery <= 100));
        if (battery >= 0 && battery <= 100) {
            Log.i("NativeHuawei", "battery level address=" + maskAddress(address) + " level=" + battery);
            registry.addDevice(new DeviceInfo(current.device, current.address, current.name, current.uid, current.serial,
                    current.status, battery, current.memoryMb, current.connected, current.ready, current.connecting,
                    current.authRequired, current.appCount, current.watchfaceCount, current.fingerprints));
            notifyDeviceChanged(address);
            return;
        }
        Log.w("NativeHuawei", "battery level ignored address=" + maskAddress(address) + " level=" + battery + " tlv="
                + describeTlv(tlv));
    }

    /**
     * Builds the 1/19 request once per session and needs the server nonce. A missing session key
     * becomes 16 random bytes. The challenge is serverNonce | clientNonce, 32 bytes. Bytes 0 to 31
     * of the client digest go to the watch, bytes 32 to 47 become the bond encryption key, and
     * bytes 0 to 31 of the server digest are kept to check the reply.
     */
    public final void sendAuthRequest(String address) {
        DeviceSession session = (DeviceSession) sessionsByAddress.get(address);
        Context appContext = this.context;
        if (session != null && session.serverNonce != null && !session.authRequestSent) {
            if (session.authKey == null) {
                session.authKey = new byte[16];
                new SecureRandom().nextBytes(session.authKey);
            }
            Log.i("NativeHuawei", "send auth request address=" + maskAddress(address) + " authVersion="
                    + session.authVersion + " authAlgorithm=" + session.authAlgorithm + " authMode=" + session.authMode
                    + " hasAuthKey=" + ((session.authMode != 2 ? session.authKey
                    : session.authVersion == 2 ? session.authKey : session.pinCode) != null));
            byte[] clientNonce = new byte[16];
            new SecureRandom().nextBytes(clientNonce);
            int version = session.authVersion;
            int algorithm = session.authAlgorithm;
            int mode = session.authMode;
            byte[] key;
            // The session key is used outside mode 2 and in mode 2 with auth version 2; mode 2
            // with other versions uses the PIN.
            if (mode != 2) {
                key = session.authKey;
            } else if (version == 2) {
                key = session.authKey;
            } else {
                key = session.pinCode;
            }
            byte[] serverNonce = session.serverNonce;
            byte[] challenge = ByteBuffer.allocate(32).put(serverNonce).put(clientNonce).array();
            DataTriple digests;
            try {
                byte[] clientSuffix = AddressFormatter.clientDigestSuffix;
                byte[] clientDigest;
                if (mode == 2) {
                    if (key == null) {
                        clientDigest = null;
                    } else if (version == 2) {
                        // Version 2 in mode 2: an HMAC over the challenge keyed with key | suffix,
                        // followed by that keyed buffer, in a 64-byte array.
                        byte[] keyed = ByteBuffer.allocate(18).put(key).put(clientSuffix).array();
                        clientDigest = ByteBuffer.allocate(64).put(AddressFormatter.hmacSha256(keyed, challenge))
                                .put(keyed).array();
                    } else {
                        clientDigest = AddressFormatter.keyedAuthDigest(version, algorithm, clientSuffix, key, challenge);
                    }
                } else {
                    clientDigest = AddressFormatter.authDigest(version,
                            version == 4 ? AddressFormatter.clientDigestSuffixV4 : clientSuffix, challenge);
                }
                byte[] serverSuffix = AddressFormatter.serverDigestSuffix;
                byte[] serverDigest;
                if (mode == 2) {
                    if (key == null) {
                        serverDigest = null;
                    } else if (version == 2) {
                        byte[] keyed = ByteBuffer.allocate(18).put(key).put(serverSuffix).array();
                        serverDigest = ByteBuffer.allocate(64).put(AddressFormatter.hmacSha256(keyed, challenge))
                                .put(keyed).array();
                    } else {
                        serverDigest = AddressFormatter.keyedAuthDigest(version, algorithm, serverSuffix, key, challenge);
                    }
                } else {
                    serverDigest = AddressFormatter.authDigest(version, serverSuffix, challenge);
                }
                if (clientDigest != null && serverDigest != null) {
                    digests = new DataTriple(Arrays.copyOfRange(clientDigest, 0, 32),
                            Arrays.copyOfRange(clientDigest, 32, 48), Arrays.copyOfRange(serverDigest, 0, 32), 6);
                } else {
                    digests = null;
                }
            } catch (Exception e) {
                digests = null;
            }
            if (digests == null) {
                Log.w("NativeHuawei", "auth digest unavailable address=" + maskAddress(address));
                AddressFormatter.log(appContext, "authentication digest unavailable");
                markAuthenticationRequired(address);
                return;
            }
            byte[] authChallenge = (byte[]) digests.first;
            session.authRequestSent = true;
            session.bondEncryptionKey = (byte[]) digests.second;
            session.expectedAuthResponse = (byte[]) digests.third;
            // Tag 2 holds the auth version as two big-endian bytes, then the 16-byte client nonce.
            byte[] versionAndNonce = new byte[18];
            int authVersion = session.authVersion;
            versionAndNonce[0] = (byte) (authVersion >> 8 & 0xff);
            versionAndNonce[1] = (byte) (authVersion & 0xff);
            System.arraycopy(clientNonce, 0, versionAndNonce, 2, 16);
            TlvList request = new TlvList();
            request.putValue(1, authChallenge);
            request.putValue(2, versionAndNonce);
            if (session.authMode == 2) {
                request.putByte(3, (byte) session.authAlgorithm);
            }
            boolean queued = sendCommand(address, (byte) 1, (byte) 19, request, false);
            AddressFormatter.log(appContext, "authentication request; version=" + session.authVersion + "; algorithm="
                    + session.authAlgorithm + "; mode=" + session.authMode + "; challengeLength="
                    + authChallenge.length + "; queued=" + queued);
            return;
        }
        if (session != null && session.serverNonce == null) {
            AddressFormatter.log(appContext, "authentication request skipped; nonce missing");
        }
    }

    /**
     * 1/15 reply: bond status at tag 1 and the starting encryption counter at tag 9, read as an
     * unsigned 32-bit value. Then the bond request (1/14) is sent once, carrying the session key
     * encrypted under the bond key.
     */
    public final void onBondParamsResponse(String address, TlvList tlv) {
        ConcurrentHashMap sessions = sessionsByAddress;
        DeviceSession session = (DeviceSession) sessions.get(address);
        if (session != null) {
            session.bondStatus = tlv.getByte(1, 0);
            byte[] counterBytes = tlv.getValue(9);
            session.encryptionCounter = counterBytes != null && counterBytes.length >= 4
                    ? ByteBuffer.wrap(counterBytes).getInt() & 0xffffffffL : 0L;
            Log.i("NativeHuawei", "bond params response address=" + maskAddress(address) + " bondStatus="
                    + session.bondStatus + " encryptionCounter=" + session.encryptionCounter);
            DeviceSession current = (DeviceSession) sessions.get(address);
            if (current != null && !current.bondRequestSent && current.authKey != null) {
                int version = current.authVersion;
                int mode = current.authMode;
                int encryptMethod = current.encryptMethod;
                String shortId = secretStore.getOrCreateClientMac(address).replace(":", "").substring(6, 12);
                Charset charset = StandardCharsets.UTF_8;
                byte[] shortIdBytes = shortId.getBytes(charset);
                byte[] authKey = current.authKey;
                byte[] bondKey = current.bondEncryptionKey;
                long counter = current.encryptionCounter;
                TlvList request = null;
                // Outside mode 2 the bond key is derived locally: mix the two fixed parts byte by
                // byte as (A << 4) ^ B, hash, XOR each of the first 16 hash bytes shifted right by
                // 6 with one character of the colon-free address padded with "0000" to 16, and
                // keep the first 16 bytes of a second hash.
                if (mode != 2) {
                    bondKey = null;
                    try {
                        byte[] partA = version == 1 ? AddressFormatter.bondKeyV1A : AddressFormatter.bondKeyA;
                        byte[] partB = version == 1 ? AddressFormatter.bondKeyV1B : AddressFormatter.bondKeyB;
                        byte[] addressBytes = (address.replace(":", "") + "0000").getBytes(charset);
                        byte[] mixed = new byte[16];
                        for (int i = 0; i < 16; i++) {
                            mixed[i] = (byte) (((partA[i] & 0xff) << 4 ^ partB[i] & 0xff) & 0xff);
                        }
                        byte[] mixedHash = AddressFormatter.sha256(mixed);
                        byte[] salted = new byte[16];
                        for (int i = 0; i < 16; i++) {
                            salted[i] = (byte) (((mixedHash[i] & 0xff) >> 6 ^ addressBytes[i] & 0xff) & 0xff);
                        }
                        bondKey = Arrays.copyOfRange(AddressFormatter.sha256(salted), 0, 16);
                    } catch (NoSuchAlgorithmException | RuntimeException e) {
                    }
                }
                if (bondKey != null) {
                    byte[] nonce = AddressFormatter.buildNonce(0, counter);
                    byte[] encryptedKey = AddressFormatter.transform(1, authKey, bondKey, nonce, encryptMethod, 0);
                    if (encryptedKey != null) {
                        request = new TlvList();
                        request.putValue(1, new byte[0]);
                        request.putByte(3, (byte) 0);
                        request.putValue(5, shortIdBytes);
                        request.putValue(6, encryptedKey);
                        request.putValue(7, nonce);
                    }
                }
                if (request == null) {
                    Log.w("NativeHuawei", "bond request unavailable address=" + maskAddress(address));
                } else {
                    current.bondRequestSent = true;
                    Log.i("NativeHuawei", "send bond request address=" + maskAddress(address));
                    sendCommand(address, (byte) 1, (byte) 14, request, false);
                }
            }
        }
    }

    /**
     * Final handshake step: an unsupported or unsent connect status makes the session ready at
     * once; otherwise the 1/53 reply does.
     */
    public final void requestConnectStatus(String address, DeviceSession session) {
        if (!session.connectStatusSupported) {
            markReady(address, session, "connect status unsupported");
            return;
        }
        if (!session.connectStatusRequested) {
            TlvList payload = new TlvList();
            payload.putByte(1, (byte) 1);
            session.connectStatusRequested = sendCommand(address, (byte) 1, (byte) 53, payload, false);
            Log.i("NativeHuawei", "connect status request address=" + maskAddress(address) + " sent="
                    + session.connectStatusRequested);
            if (!session.connectStatusRequested) {
                markReady(address, session, "connect status request rejected");
            }
        }
    }
}
