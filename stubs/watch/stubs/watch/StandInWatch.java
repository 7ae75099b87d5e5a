// A plain stand-in for the watch (a Huawei-protocol smart watch, a device not rebuilt here). It is
// joined to the app's bridge through Robolectric's Bluetooth shadows: the adapter is switched on,
// the watch is a remote device with the bridge's RFCOMM service, and the RFCOMM socket's streams
// carry the frames both ways. It answers the frames the bridge sends for link parameters, the
// device status, the plainest authentication mode the bridge accepts (no security negotiation, the
// digests keyed by the protocol's digest secret), product info, battery and the handshake steps
// after it, from a small description (name, address, model, serial, battery, installed apps and
// watch faces). After authentication it answers the storage and list requests, activates and
// deletes watch faces, deletes apps, and takes file uploads (metadata, hash, parameters for a plain
// transfer, the chunks, the result) and installs them into its lists. The bridge encrypts what it
// sends after authentication under its session key: a watch that holds that key (bonded with the
// PIN, or paired before) reads those requests; one that doesn't answers by service and command ids
// alone. Its answers go plain.
package stubs.watch;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.ParcelUuid;

import com.ixmelia.assistant.bridge.AddressFormatter;
import com.ixmelia.assistant.bridge.HuaweiNativeBridge;
import com.ixmelia.assistant.bridge.TlvList;
import com.ixmelia.assistant.bridge.WatchfaceParser;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInWatch {
    public final String name;
    public final String address;
    public final String model;
    public final String serial;
    public volatile int battery;
    /** Free storage in MB, and the installed apps ("package:name") and watch faces ("file:version"). */
    public volatile int freeMemoryMb = 512;
    public final List<String> apps = Collections.synchronizedList(new ArrayList<>());
    public final List<String> watchFaces = Collections.synchronizedList(new ArrayList<>());
    /** What the bridge asked, as "service/command", in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public volatile boolean authenticated;
    /** The current watch face, and the preset ones (they came with the watch and stay on it). */
    public volatile String currentWatchFace;
    public final Set<String> presetWatchFaces = Collections.synchronizedSet(new HashSet<>());

    private final int authVersion = 1;
    private final byte[] serverNonce = new byte[16];
    private BluetoothDevice device;
    private volatile BluetoothSocket socket;
    /** The PIN the watch shows on its screen; null for a watch that pairs without one. */
    private String pin;
    private byte[] bondKey;
    /** The session key the phone handed over when bonding with the PIN. */
    public volatile byte[] sessionKey;
    private volatile boolean running;
    private Thread reader;
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> new Thread(r, "StandInWatchWrite"));
    private final ByteArrayOutputStream slices = new ByteArrayOutputStream();
    /** The file being uploaded: its name, type, bytes, hash, the bytes received and the end of the chunk asked for. */
    private String uploadFile;
    private int uploadType;
    private byte[] uploadData;
    private byte[] uploadHash;
    private int uploadReceived;
    private int chunkEnd;
    private static final int FILE_ID = 1;
    private static final int UNIT_SIZE = 512;
    private static final int CHUNK_SIZE = 2048;

    public StandInWatch(String name, String address, String model, String serial, int battery) {
        this.name = name;
        this.address = address;
        this.model = model;
        this.serial = serial;
        this.battery = battery;
    }

    /**
     * A watch that authenticates with the PIN on its screen (HiChain Lite): it does not send the
     * PIN over the link, so the phone has to ask the user for it.
     */
    public StandInWatch withPin(String pin) {
        this.pin = pin;
        return this;
    }

    /**
     * A watch paired with this phone before: both ends kept the session key of that pairing (the
     * phone in its watch auth store), so the watch reads what the bridge encrypts under it.
     */
    public StandInWatch pairedBefore() {
        sessionKey = new byte[16];
        new SecureRandom().nextBytes(sessionKey);
        new api.HuaweiDeviceStore(RuntimeEnvironment.getApplication(), 18).saveAuthKey(sessionKey, address);
        return this;
    }

    /** Accepts the phone's next RFCOMM connection on a fresh socket (the shadows hand out one). */
    public void acceptNextLink() {
        org.robolectric.util.ReflectionHelpers.setStaticField(org.robolectric.shadows.ShadowBluetoothDevice.class, "bluetoothSocket", null);
        try {
            socket = device.createRfcommSocketToServiceRecord(HuaweiNativeBridge.RFCOMM_SERVICE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The adapter (switched on). */
    public static BluetoothAdapter adapter() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /**
     * Puts the watch in range with its name and the bridge's RFCOMM service, bonded when paired
     * before, and starts listening on the RFCOMM socket.
     */
    public StandInWatch inRange(boolean bonded) {
        BluetoothAdapter adapter = adapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setUuids(new ParcelUuid[] {new ParcelUuid(HuaweiNativeBridge.RFCOMM_SERVICE)});
        shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        if (bonded) {
            Set<BluetoothDevice> bondedDevices = new HashSet<>(adapter.getBondedDevices());
            bondedDevices.add(device);
            shadowOf(adapter).setBondedDevices(bondedDevices);
        }
        try {
            // The shadows hand out one RFCOMM socket; the bridge gets this same one.
            socket = device.createRfcommSocketToServiceRecord(HuaweiNativeBridge.RFCOMM_SERVICE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        running = true;
        reader = new Thread(this::readLoop, "StandInWatchRead");
        reader.setDaemon(true);
        reader.start();
        return this;
    }

    /**
     * In range in pairing mode, not paired with this phone: each discovery the phone starts finds
     * it (ACTION_FOUND), and when the phone bonds with it, it says so (ACTION_BOND_STATE_CHANGED)
     * and, now paired, listens for the phone's link as {@link #inRange} does.
     */
    public StandInWatch discoverable() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = adapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setCreatedBond(true);
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        Thread radio = new Thread(() -> {
            boolean discovering = false;
            while (!writer.isShutdown() && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                if (adapter.isDiscovering() != discovering && (discovering = !discovering)) {
                    main.post(() -> context.sendBroadcast(new android.content.Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_NAME, name)));
                }
                pause();
            }
            main.post(() -> {
                if (writer.isShutdown()) return;
                org.robolectric.util.ReflectionHelpers.setStaticField(org.robolectric.shadows.ShadowBluetoothDevice.class, "bluetoothSocket", null);
                inRange(true);
                context.sendBroadcast(new android.content.Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                        .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
            });
        }, "StandInWatchRadio");
        radio.setDaemon(true);
        radio.start();
        return this;
    }

    public BluetoothDevice device() {
        return device;
    }

    /** Goes out of range: the link drops (the phone reads its end) and the watch stops answering. */
    public void stop() {
        running = false;
        try {
            if (socket != null) shadowOf(socket).getInputStreamFeeder().close();
        } catch (IOException e) {
            // Already closed.
        }
        if (reader != null) reader.interrupt();
        writer.shutdownNow();
    }

    private void readLoop() {
        BluetoothSocket current = null;
        InputStream in = null;
        byte[] buffer = new byte[0];
        byte[] chunk = new byte[1024];
        while (running) {
            if (current != socket) {
                current = socket;
                in = shadowOf(current).getOutputStreamSink();
                buffer = new byte[0];
                authenticated = false;
            }
            int count;
            try {
                count = in.available() > 0 ? in.read(chunk) : 0;
            } catch (IOException e) {
                // The bridge's writing thread ended or the link closed: wait for the next one.
                count = 0;
            }
            if (count <= 0) {
                pause();
                continue;
            }
            byte[] joined = Arrays.copyOf(buffer, buffer.length + count);
            System.arraycopy(chunk, 0, joined, buffer.length, count);
            buffer = cutFrames(joined);
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Handles every whole frame in the input and returns the rest. */
    private byte[] cutFrames(byte[] input) {
        int position = 0;
        while (true) {
            while (position < input.length && input[position] != 0x5A) position++;
            if (input.length - position < 5) break;
            int length = (input[position + 1] & 0xff) << 8 | input[position + 2] & 0xff;
            if (input.length - position < length + 5) break;
            byte[] frame = Arrays.copyOfRange(input, position, position + length + 5);
            position += length + 5;
            int crc = (frame[frame.length - 2] & 0xff) << 8 | frame[frame.length - 1] & 0xff;
            if (crc != AddressFormatter.crc16(Arrays.copyOf(frame, frame.length - 2))) continue;
            int flag = frame[3];
            int bodyStart = flag == 0 ? 4 : 5;
            byte[] part = Arrays.copyOfRange(frame, bodyStart, frame.length - 2);
            if (flag == 0) {
                onBody(part);
            } else {
                if (flag == 1) slices.reset();
                slices.write(part, 0, part.length);
                if (flag == 3) onBody(slices.toByteArray());
            }
        }
        return Arrays.copyOfRange(input, position, input.length);
    }

    private void onBody(byte[] body) {
        if (body.length < 2) return;
        int service = body[0] & 0xff;
        int command = body[1] & 0xff;
        TlvList tlv = TlvList.parse(Arrays.copyOfRange(body, 2, body.length));
        if (tlv.hasTag(124) && sessionKey != null) { // an encrypted envelope: nonce in 125, ciphertext in 126
            tlv = TlvList.parse(AddressFormatter.transform(2, tlv.getValue(126), sessionKey, tlv.getValue(125), 0, pin != null ? 1 : 0));
        }
        received.add(service + "/" + command);
        try {
            if (service == 40 && command == 6) onData(Arrays.copyOfRange(body, 2, body.length));
            else answer(service, command, tlv);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The storage, the app and watch-face lists, activate and delete, and the upload, answered once authenticated. */
    private void answerContent(int service, int command, TlvList request) throws Exception {
        TlvList reply = new TlvList();
        if (service == 37 && command == 13) {
            reply.putValue(1, ByteBuffer.allocate(4).putInt(freeMemoryMb).array());
        } else if (service == 42 && command == 3) {
            reply.putValue(129, list(apps, 6));
        } else if (service == 39 && command == 2) {
            reply.putValue(129, list(watchFaces, 4));
        } else if (service == 39 && command == 6) { // display names: none beyond the file names
            reply.putValue(130, new byte[0]);
        } else if (service == 39 && command == 3) { // operation 1 makes a watch face current, 2 deletes it
            String face = request.getString(1) + ":" + request.getString(2);
            int operation = request.getByte(3, 0);
            boolean done = watchFaces.contains(face) && (operation == 1 || operation == 2 && !presetWatchFaces.contains(face));
            if (done && operation == 1) currentWatchFace = face;
            if (done && operation == 2) watchFaces.remove(face);
            reply.putValue(127, ByteBuffer.allocate(4).putInt(done ? 100000 : 1).array()); // 0 or 100000 is success
        } else if (service == 42 && command == 1) { // delete an app by its package name
            String packageName = request.getString(2);
            boolean done = apps.removeIf(app -> app.split(":", 2)[0].equals(packageName));
            reply.putValue(127, ByteBuffer.allocate(4).putInt(done ? 100000 : 1).array());
        } else if (service == 40 && command == 2) { // upload metadata: name, size and type; then ask for the hash
            uploadFile = request.getString(1);
            uploadData = new byte[request.getInt2(2, 0)];
            uploadType = request.getByte(3, 0);
            uploadReceived = 0;
            send(40, 2, status(100000));
            reply.putByte(1, (byte) FILE_ID);
            send(40, 3, reply);
            return;
        } else if (service == 40 && command == 3) { // the file's hash: the transfer parameters, a plain transfer
            uploadHash = request.getValue(3);
            reply.putByte(1, (byte) FILE_ID);
            reply.putValue(5, ByteBuffer.allocate(4).putInt(UNIT_SIZE).array());
            reply.putValue(6, ByteBuffer.allocate(4).putInt(CHUNK_SIZE).array());
            reply.putByte(9, (byte) 1);
            send(40, 4, reply);
            return;
        } else if (service == 40 && command == 4) { // parameters taken: ask for the first chunk
            requestChunk();
            return;
        } else if (service == 40 && command == 7) { // the result taken: install the file
            install();
            return;
        } else {
            return;
        }
        send(service, command, reply);
    }

    private static TlvList status(int code) {
        TlvList reply = new TlvList();
        reply.putValue(127, ByteBuffer.allocate(4).putInt(code).array());
        return reply;
    }

    private void requestChunk() {
        chunkEnd = Math.min(uploadData.length, uploadReceived + CHUNK_SIZE);
        TlvList reply = new TlvList();
        reply.putByte(1, (byte) FILE_ID);
        reply.putValue(2, ByteBuffer.allocate(4).putInt(uploadReceived).array());
        reply.putValue(3, ByteBuffer.allocate(4).putInt(chunkEnd - uploadReceived).array());
        send(40, 5, reply);
    }

    /**
     * A piece of the chunk asked for (file id, part id, the file offset, the bytes). A whole chunk is
     * acknowledged, then the next is asked for, or at the end, with the hash matching, the result.
     */
    private void onData(byte[] piece) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(piece, 2, piece.length - 2);
        int offset = in.getInt();
        uploadReceived = offset + in.remaining();
        in.get(uploadData, offset, in.remaining());
        if (uploadReceived < chunkEnd) return;
        send(40, 6, status(100000));
        if (uploadReceived < uploadData.length) {
            requestChunk();
        } else if (Arrays.equals(MessageDigest.getInstance("SHA-256").digest(uploadData), uploadHash)) {
            TlvList reply = new TlvList();
            reply.putByte(1, (byte) FILE_ID);
            send(40, 7, reply);
        } else {
            send(40, 8, status(1));
        }
    }

    /**
     * Installs the received file: an app package (type 6) under the bundle name its config.json
     * gives, or a watch face (type 1, "name_version") which becomes current, confirmed with 39/5.
     */
    private void install() {
        if (uploadType == 6) {
            String bundleName = (String) WatchfaceParser.readConfigInfo(uploadData).target;
            apps.add(bundleName + ":" + bundleName);
            return;
        }
        String[] face = uploadFile.split("_", 2);
        watchFaces.add(face[0] + ":" + face[1]);
        currentWatchFace = face[0] + ":" + face[1];
        TlvList confirm = new TlvList();
        confirm.putValue(1, face[0].getBytes(StandardCharsets.UTF_8));
        confirm.putValue(2, face[1].getBytes(StandardCharsets.UTF_8));
        confirm.putByte(3, (byte) 1);
        send(39, 5, confirm);
    }

    /** Entries (tag 130) of "id:second" items: the id in tag 3, the second part in the given tag. */
    private byte[] list(List<String> items, int secondTag) {
        TlvList outer = new TlvList();
        synchronized (items) {
            for (String item : items) {
                String[] parts = item.split(":", 2);
                TlvList entry = new TlvList();
                entry.putValue(3, parts[0].getBytes(StandardCharsets.UTF_8));
                entry.putValue(secondTag, parts[parts.length - 1].getBytes(StandardCharsets.UTF_8));
                if (secondTag == 4) entry.putByte(5, (byte) ((item.equals(currentWatchFace) ? 1 : 0) | (presetWatchFaces.contains(item) ? 2 : 0)));
                outer.putValue(130, entry.encode());
            }
        }
        return outer.encode();
    }

    private void answer(int service, int command, TlvList request) throws Exception {
        if (service != 1) {
            if (authenticated) answerContent(service, command, request);
            return;
        }
        TlvList reply = new TlvList();
        switch (command) {
            case 1: // link parameters
                new SecureRandom().nextBytes(serverNonce);
                reply.putByte(1, (byte) 2);
                reply.putValue(2, new byte[] {0x04, 0x00});
                reply.putValue(3, new byte[] {0x04, 0x00});
                reply.putValue(4, new byte[] {0x00, 0x0A});
                reply.putValue(5, ByteBuffer.allocate(18).put((byte) 0).put((byte) authVersion).put(serverNonce).array());
                reply.putByte(7, (byte) (pin != null ? 1 : 0));
                reply.putByte(8, (byte) 0);
                reply.putByte(9, (byte) 0);
                reply.putByte(12, (byte) 0);
                break;
            case 22: // device status before authentication
                reply.putByte(1, (byte) 1);
                break;
            case 51: // security negotiation: HiChain Lite (auth type 1)
                reply.putByte(2, (byte) 1);
                break;
            case 44: // the PIN request: the PIN stays on the watch's screen
                break;
            case 19: { // authentication: check the phone's challenge, answer with ours
                byte[] versionAndNonce = request.getValue(2);
                if (versionAndNonce == null || versionAndNonce.length < 18) return;
                int version = (versionAndNonce[0] & 0xff) << 8 | versionAndNonce[1] & 0xff;
                byte[] challenge = ByteBuffer.allocate(32).put(serverNonce).put(versionAndNonce, 2, 16).array();
                byte[] client;
                byte[] server;
                if (pin != null) {
                    int algorithm = request.getByte(3, 0);
                    byte[] key = pin.getBytes(StandardCharsets.UTF_8);
                    client = AddressFormatter.keyedAuthDigest(version, algorithm, AddressFormatter.clientDigestSuffix, key, challenge);
                    server = AddressFormatter.keyedAuthDigest(version, algorithm, AddressFormatter.serverDigestSuffix, key, challenge);
                    bondKey = Arrays.copyOfRange(client, 32, 48);
                } else {
                    client = AddressFormatter.authDigest(version,
                            version == 4 ? AddressFormatter.clientDigestSuffixV4 : AddressFormatter.clientDigestSuffix, challenge);
                    server = AddressFormatter.authDigest(version, AddressFormatter.serverDigestSuffix, challenge);
                }
                if (!Arrays.equals(Arrays.copyOf(client, 32), request.getValue(1))) return;
                authenticated = true;
                reply.putValue(1, Arrays.copyOf(server, 32));
                break;
            }
            case 15: // bond parameters
                reply.putByte(1, (byte) 1);
                reply.putValue(9, new byte[] {0, 0, 0, 1});
                break;
            case 14: { // bond: the session key, wrapped under the key both ends derived from the PIN
                byte[] wrapped = request.getValue(6);
                byte[] nonce = request.getValue(7);
                if (bondKey == null || wrapped == null || nonce == null) return;
                sessionKey = AddressFormatter.transform(2, wrapped, bondKey, nonce, 0, 0);
                if (sessionKey == null) return;
                break;
            }
            case 7: // product info
                reply.putValue(9, serial.getBytes(StandardCharsets.UTF_8));
                reply.putValue(10, model.getBytes(StandardCharsets.UTF_8));
                reply.putValue(17, name.getBytes(StandardCharsets.UTF_8));
                break;
            case 8: // battery
                reply.putByte(1, (byte) battery);
                break;
            case 2: // supported services: none beyond device config
                reply.putValue(2, new byte[HuaweiNativeBridge.SUPPORTED_SERVICE_IDS.length]);
                break;
            case 3: // supported commands: none of the optional handshake steps
                break;
            case 53: // connect status
                reply.putByte(1, (byte) 1);
                break;
            default:
                return;
        }
        if (command != 1 && command != 22 && command != 19 && command != 51 && command != 44 && !authenticated) return;
        send(service, command, reply);
    }

    private void send(int service, int command, TlvList reply) {
        List<?> frames = AddressFormatter.buildFrames((byte) service, (byte) command, reply.encode(), 0);
        writer.execute(() -> {
            try {
                OutputStream out = shadowOf(socket).getInputStreamFeeder();
                for (Object frame : frames) out.write((byte[]) frame);
                out.flush();
            } catch (IOException e) {
                // The bridge closed the link.
            }
        });
    }
}
