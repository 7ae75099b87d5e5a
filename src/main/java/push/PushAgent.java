package push;

import com.ixmelia.assistant.MainActivity;
import com.ixmelia.assistant.MessageSummary;
import com.ixmelia.assistant.ResultCallback;

/**
 * Receives the /message/summary answer for MainActivity's unread badge. Only the answer to the
 * latest request (requestId equal to summaryRequestId) is applied; older ones are dropped.
 */
public final class PushAgent implements ResultCallback {
    public final int requestId;
    public final MainActivity activity;

    public PushAgent(int requestId, MainActivity activity) {
        this.requestId = requestId;
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        MainActivity mainActivity = this.activity;
        if (this.requestId != mainActivity.summaryRequestId) {
            return;
        }
        MessageSummary summary = (MessageSummary) result;
        mainActivity.messageSummary = summary;
        mainActivity.lastSummaryTime = System.currentTimeMillis();
        mainActivity.applySummary(summary);
    }

    @Override
    public final void onMessage(String message) {
        // A failed summary clears the badge, as MessageFragment's summary load does.
        MainActivity mainActivity = this.activity;
        if (this.requestId != mainActivity.summaryRequestId) {
            return;
        }
        mainActivity.messageSummary = null;
        mainActivity.lastSummaryTime = System.currentTimeMillis();
        mainActivity.applySummary(null);
    }
}
