/*
 * Applies install-status updates to the install views of WatchDeviceContentActivity. Type 0 only
 * replaces the message text. Any other type puts the panel into a failed state: it clears
 * installing, sets the title, message and a failure label, resets progress to zero, and turns the
 * action button into an enabled back button wired to DeviceContentClickListener code 3. Each view
 * is null-checked before use, and because it changes views it needs to run on the main thread.
 */
package com.ixmelia.assistant;

public final class WatchInstallRunnable implements Runnable {
    public final int type;

    public final WatchDeviceContentActivity activity;

    public final String text;

    public WatchInstallRunnable(WatchDeviceContentActivity activity, String text, int type) {
        this.type = type;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                if (activity.installMessageView != null) {
                    activity.installMessageView.setText(text);
                }

                return;
            }
            default: {
                // The flag is cleared before any view is touched, so it is reset even when every
                // view is null.
                activity.installing = false;
                if (activity.installTitleView != null) {
                    activity.installTitleView.setText("安装失败");
                }

                if (activity.installMessageView != null) {
                    activity.installMessageView.setText(text);
                }

                if (activity.installProgressView != null) {
                    activity.installProgressView.setProgress(0f);
                }

                if (activity.installPercentView != null) {
                    activity.installPercentView.setText("失败");
                }

                if (activity.installActionButton != null) {
                    activity.installActionButton.setEnabled(true);
                    activity.installActionButton.setText("返回");
                    // Replaces the button's previous click handler, so it now performs action 3 of
                    // DeviceContentClickListener.
                    activity.installActionButton.setOnClickListener(new DeviceContentClickListener(activity, 3));
                }
            }
        }

    }
}
