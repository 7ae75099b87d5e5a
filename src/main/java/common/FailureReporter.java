package common;

import com.ixmelia.assistant.ResultCallback;

import java.io.IOException;

/** Hands a failed request's message, after the given prefix, to the callback as a plain message. */
public final class FailureReporter {
    private FailureReporter() {
    }

    public static void report(IOException exception, StringBuilder prefix, ResultCallback callback) {
        prefix.append(exception.getMessage());
        callback.onMessage(prefix.toString());
    }
}
