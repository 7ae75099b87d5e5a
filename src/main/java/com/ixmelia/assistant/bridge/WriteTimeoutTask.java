/*
 * A Runnable with two purposes, chosen by constructor. The manager constructor sets mode 0, a
 * write watchdog for one session; the relay constructor sets mode 1, which passes a message code
 * and payload to the relay's receiver. Fields are typed Object and cast back in run according to
 * mode.
 */
package com.ixmelia.assistant.bridge;

import events.MessageRelay;

public final class WriteTimeoutTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object argument;
    public final int value;

    public WriteTimeoutTask(HuaweiNativeBridge manager, DeviceSession session, int writeId) {
        mode = 0;
        target = manager;
        argument = session;
        value = writeId;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                HuaweiNativeBridge manager = (HuaweiNativeBridge) target;
                DeviceSession session = (DeviceSession) argument;
                int writeId = value;
                // A task whose session is closed, whose write has finished or whose generation no
                // longer matches writeId does nothing. Setting closed under the write queue lock
                // makes a second timeout for the same session return here.
                synchronized (session.writeQueue) {
                    if (session.closed || !session.writeInFlight || session.writeGeneration != writeId) {
                        return;
                    }
                    session.closed = true;
                }

                // The failure is reported after the lock is released.
                manager.onTransportFailed(session.address, "Huawei Bluetooth write timed out.");
                return;
            }
            default: {
                MessageRelay relay = (MessageRelay) target;
                relay.receiver.deliver(value, argument);
                return;
            }
        }
    }

    public WriteTimeoutTask(MessageRelay relay, int what, Object payload) {
        mode = 1;
        target = relay;
        value = what;
        argument = payload;
    }
}
