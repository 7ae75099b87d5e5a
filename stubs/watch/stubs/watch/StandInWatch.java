// A plain stand-in for the watch (a Huawei-protocol smart watch, a device not rebuilt here). It is
// joined to the app's bridge through Robolectric's Bluetooth shadows: the adapter is switched on,
// the watch is a remote device with the bridge's RFCOMM service, and the RFCOMM socket's streams
// carry the frames both ways. It answers the frames the bridge sends for link parameters, the
// device status, the plainest authentication mode the bridge accepts (no security negotiation, the
// digests keyed by the protocol's digest secret), product info, battery and the handshake steps
// after it, from a small description (name, address, model, serial, battery). The bridge encrypts
// what it sends after authentication under a session key the watch is not told in this mode, so
// those requests are answered by their service and command ids alone, and the answers go plain.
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

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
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
        received.add(service + "/" + command);
        try {
            answer(service, command, tlv);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The storage and the app and watch-face lists, answered once authenticated. */
    private void answerContent(int service, int command) {
        TlvList reply = new TlvList();
        if (service == 37 && command == 13) {
            reply.putValue(1, ByteBuffer.allocate(4).putInt(freeMemoryMb).array());
        } else if (service == 42 && command == 3) {
            reply.putValue(129, list(apps, 6));
        } else if (service == 39 && command == 2) {
            reply.putValue(129, list(watchFaces, 4));
        } else {
            return;
        }
        send(service, command, reply);
    }

    /** Entries (tag 130) of "id:second" items: the id in tag 3, the second part in the given tag. */
    private static byte[] list(List<String> items, int secondTag) {
        TlvList outer = new TlvList();
        synchronized (items) {
            for (String item : items) {
                String[] parts = item.split(":", 2);
                TlvList entry = new TlvList();
                entry.putValue(3, parts[0].getBytes(StandardCharsets.UTF_8));
                entry.putValue(secondTag, parts[parts.length - 1].getBytes(StandardCharsets.UTF_8));
                outer.putValue(130, entry.encode());
            }
        }
        return outer.encode();
    }

    private void answer(int service, int command, TlvList request) throws Exception {
        if (service != 1) {
            if (authenticated) answerContent(service, command);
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
