package tasks;

import api.HuaweiDeviceStore;
import com.ixmelia.assistant.ApiRequestTask;
import com.ixmelia.assistant.ApiService;
import com.ixmelia.assistant.BuildActivity;

/**
 * A delayed task posted by its owner; kind picks the screen. The decompiled callers also name it
 * timer.TimeoutTask.
 * Kind 4: the build-status poll of BuildActivity; the status goes to HuaweiDeviceStore kind 11,
 * which applies it to the owner or posts this task again after a failure.
 */
public final class TimeoutTask implements Runnable {
    public final int kind;
    public final Object owner;

    public TimeoutTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                BuildActivity activity = (BuildActivity) this.owner;
                ApiService api = activity.apiService;
                api.executor.execute(new ApiRequestTask(api, new HuaweiDeviceStore(11, this), activity.orderId, 2));
                return;
            }
        }
    }
}
