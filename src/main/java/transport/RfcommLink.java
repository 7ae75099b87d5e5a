package transport;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.ixmelia.assistant.LoginResultHandler;
import com.ixmelia.assistant.bridge.HuaweiThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The writer side of one RFCOMM socket: a single daemon thread runs RfcommWriteTask batches in
 * order. handler carries (bridge, address, session, socket) for the disconnect report.
 */
public final class RfcommLink {
    public final String address;
    public final BluetoothSocket socket;
    public final Context context;
    public final LoginResultHandler handler;
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public final AtomicInteger writeCount = new AtomicInteger(0);
    public final ExecutorService writeExecutor = Executors.newSingleThreadExecutor(new HuaweiThreadFactory());

    public RfcommLink(String address, BluetoothSocket socket, Context context, LoginResultHandler handler) {
        this.address = address;
        this.socket = socket;
        this.context = context;
        this.handler = handler;
    }

    public final void close() {
        stopped.set(true);
        writeExecutor.shutdownNow();
    }
}
