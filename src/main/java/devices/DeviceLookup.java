package devices;

import android.content.Context;
import android.text.TextUtils;

import com.ixmelia.assistant.bridge.AssistantConstants;
import com.ixmelia.assistant.bridge.DeviceInfo;

import app.watch.WatchBridgeDispatcher;

/**
 * Finds the watch the bridge knows for a bound device's UDID.
 */
public final class DeviceLookup {
    private DeviceLookup() {
    }

    /**
     * The bridge's device whose uid equals udid ignoring case and surrounding blanks; a connected
     * one is preferred over one that is not. Null for an empty udid or when none matches.
     */
    public static DeviceInfo findDeviceInfo(Context context, String udid) {
        if (TextUtils.isEmpty(udid) || udid.trim().isEmpty()) return null;
        WatchBridgeDispatcher holder = AssistantConstants.defaultHolder;
        holder.initBridge(context.getApplicationContext());
        DeviceInfo found = null;
        for (DeviceInfo info : holder.snapshotDevices()) {
            if (info != null && info.uid != null && udid.trim().equalsIgnoreCase(info.uid.trim())) {
                if (info.connected) return info;
                if (found == null) found = info;
            }
        }
        return found;
    }
}
