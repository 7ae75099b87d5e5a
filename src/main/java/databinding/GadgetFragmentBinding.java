/*
 * Holds the Watch tab's views as final fields, so the fragment can reach each one after a single
 * lookup. The constructor only stores its arguments. Several neighbouring parameters share a type,
 * such as the three TextViews from deviceActionAppsCount to deviceActionPrimary. If two of them
 * are swapped at the call site, the code still compiles but the wrong views are bound, so the
 * argument order must match exactly.
 */
package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The view binding of layout fragment_gadg (the Watch tab), written by hand: GadgetFragment looks
 * up each view with findViewById and passes them here in this order.
 */
public final class GadgetFragmentBinding {
    /**
     * The layout's root view, typed as the ScrollView that wraps the rest of the tab.
     */
    public final ScrollView root;
    public final TextView btnGoPair;
    public final LinearLayout connectedStateGroup;
    /**
     * Each action row is a LinearLayout with its count held in a separate TextView field. Updating
     * a count therefore goes through deviceActionAppsCount or deviceActionWatchfacesCount, not
     * through the row itself.
     */
    public final LinearLayout deviceActionApps;
    public final TextView deviceActionAppsCount;
    public final TextView deviceActionAuth;
    public final TextView deviceActionPrimary;
    public final LinearLayout deviceActionWatchfaces;
    public final TextView deviceActionWatchfacesCount;
    public final TextView deviceAddress;
    public final TextView deviceBatteryValue;
    public final TextView deviceConnectionHint;
    public final ImageView deviceImage;
    public final TextView deviceMemoryValue;
    public final TextView deviceName;
    public final LinearLayout emptyStateGroup;
    public final TextView tvGadgStatus;

    /**
     * Every argument is stored as given, with no null check. A view missing from the layout
     * therefore shows up only later, when the matching field is first used.
     */
    public GadgetFragmentBinding(ScrollView root, TextView btnGoPair, LinearLayout connectedStateGroup,
                                 LinearLayout deviceActionApps, TextView deviceActionAppsCount,
                                 TextView deviceActionAuth, TextView deviceActionPrimary,
                                 LinearLayout deviceActionWatchfaces, TextView deviceActionWatchfacesCount,
                                 TextView deviceAddress, TextView deviceBatteryValue,
                                 TextView deviceConnectionHint, ImageView deviceImage,
                                 TextView deviceMemoryValue, TextView deviceName,
                                 LinearLayout emptyStateGroup, TextView tvGadgStatus) {
        this.root = root;
        this.btnGoPair = btnGoPair;
        this.connectedStateGroup = connectedStateGroup;
        this.deviceActionApps = deviceActionApps;
        this.deviceActionAppsCount = deviceActionAppsCount;
        this.deviceActionAuth = deviceActionAuth;
        this.deviceActionPrimary = deviceActionPrimary;
        this.deviceActionWatchfaces = deviceActionWatchfaces;
        this.deviceActionWatchfacesCount = deviceActionWatchfacesCount;
        this.deviceAddress = deviceAddress;
        this.deviceBatteryValue = deviceBatteryValue;
        this.deviceConnectionHint = deviceConnectionHint;
        this.deviceImage = deviceImage;
        this.deviceMemoryValue = deviceMemoryValue;
        this.deviceName = deviceName;
        this.emptyStateGroup = emptyStateGroup;
        this.tvGadgStatus = tvGadgStatus;
    }
}
