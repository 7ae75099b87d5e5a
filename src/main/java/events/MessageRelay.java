package events;

/**
 * Hands a message code and its payload on to a receiver (WriteTimeoutTask's relay role).
 */
public final class MessageRelay {
    public final Receiver receiver;

    public MessageRelay(Receiver receiver) {
        this.receiver = receiver;
    }

    public interface Receiver {
        void deliver(int what, Object payload);
    }
}
