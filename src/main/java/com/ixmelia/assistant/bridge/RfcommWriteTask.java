/*
 * Writes one batch of byte chunks to an RFCOMM socket on a writer thread, then may sleep to pace
 * the next batch. It reads the socket, context, stop flag, write counter and executor from the
 * RfcommLink it is given, so tasks built on the same link share one stop flag. On an IO or
 * permission failure it sets the flag, shuts the executor down and posts a SocketWriteTask to the
 * bridge's main handler. That task is built from the fields of the link's handler. A task that
 * starts after the flag is set returns at once.
 */
package com.ixmelia.assistant.bridge;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.ixmelia.assistant.LoginResultHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import transport.RfcommLink;

public final class RfcommWriteTask implements Runnable {
    public final RfcommLink state;
    public final ArrayList chunks;
    public final long delayMillis;

    public RfcommWriteTask(RfcommLink state, ArrayList chunks, long delayMillis) {
        this.state = state;
        this.chunks = chunks;
        this.delayMillis = delayMillis;
    }

    @Override
    public final void run() {
        ArrayList localChunks = chunks;
        RfcommLink s = state;
        s.getClass();
        // A negative delay is treated as no delay.
        long delay = Math.max(0L, delayMillis);
        Context context = (Context) s.context;
        BluetoothSocket sock = (BluetoothSocket) s.socket;
        AtomicBoolean stopped = (AtomicBoolean) s.stopped;
        if (stopped.get()) {
            return;
        }
        try {
            OutputStream out = sock.getOutputStream();
            if (out == null) {
                throw new IOException("RFCOMM output stream is null");
            }
            for (Object chunkObj : localChunks) {
                byte[] chunk = (byte[]) chunkObj;
                // This is checked before each chunk. A stop or a dropped socket partway through a
                // batch therefore throws and ends the batch through the failure path below.
                if (stopped.get() || !sock.isConnected()) {
                    throw new IOException("RFCOMM socket is not connected");
                }
                out.write(chunk);
                // Each chunk is flushed on its own before the next one is written.
                out.flush();
                Log.v("NativeHuawei", "RFCOMM tx bytes=" + chunk.length + " queuedWriter=true");
            }
            int writeNumber = ((AtomicInteger) s.writeCount).incrementAndGet();
            // Only the first 12 completed batches on a link go to the app log; every chunk is
            // still logged at verbose level.
            if (writeNumber <= 12) {
                AddressFormatter.log(
                        context,
                        new StringBuilder("RFCOMM write complete; number=")
                                .append(writeNumber)
                                .append("; chunks=")
                                .append(localChunks.size())
                                .toString());
            }
            if (delay > 0L) {
                // The pause happens after the whole batch is written and keeps this writer thread
                // busy for the delay.
                Thread.sleep(delay);
            }
        } catch (InterruptedException e) {
            // Only the pacing sleep can be interrupted. The interrupt flag is restored, and
            // neither the stop flag nor the failure report is touched.
            Thread.currentThread().interrupt();
        } catch (IOException | SecurityException e) {
            AddressFormatter.log(
                    context,
                    new StringBuilder("RFCOMM write failed; error=")
                            .append(e.getClass().getSimpleName())
                            .toString());
            // Only the task whose compareAndSet wins shuts down and reports. A failure after the
            // flag is already set, for example one raised by the stop check itself, returns
            // quietly.
            if (!stopped.compareAndSet(false, true)) {
                return;
            }
            ((ExecutorService) s.writeExecutor).shutdownNow();
            StringBuilder sb = new StringBuilder("RFCOMM writer stopped address=");
            String address = (String) s.address;
            // The address is masked to its last five characters, which for a 17-character MAC
            // keeps only the last two octets. An address of five characters or fewer is logged
            // unchanged.
            String masked =
                    address.length() <= 5 ? address : "**:**:**:**:" + address.substring(address.length() - 5);
            sb.append(masked);
            Log.w("NativeHuawei", sb.toString(), e);
            LoginResultHandler handler = (LoginResultHandler) s.handler;
            HuaweiNativeBridge bridge = (HuaweiNativeBridge) handler.activity;
            // The follow-up runs on the main thread. The handler's user, password and code fields
            // are cast to the address, session and socket passed to SocketWriteTask.
            bridge.mainHandler.post(
                    new SocketWriteTask(
                            bridge,
                            (String) handler.user,
                            (DeviceSession) handler.password,
                            (BluetoothSocket) handler.code,
                            1));
        }
    }
}
