/*
 * Handles clicks on the watch content screen: kind 0 closes it, kind 1 lets the user pick a file,
 * and any other kind resets the install state.
 */
package com.ixmelia.assistant;

public final class DeviceContentClickListener implements android.view.View.OnClickListener { public final int clickKind; public final WatchDeviceContentActivity activity;
        public DeviceContentClickListener(WatchDeviceContentActivity activity, int kind) { this.clickKind = kind; this.activity = activity; }
        /**
         * Picking a file needs a connected watch, otherwise a toast asks the user to connect
         * first. The document picker accepts any MIME type and asks for persistable read access.
         * The choice returns to the activity's onActivityResult under request code 7101.
         */
        @Override public final void onClick(android.view.View view) { if (this.clickKind == 0) { activity.finish(); } else if (this.clickKind != 1) { activity.resetInstallState(); } else if (activity.device == null) { android.widget.Toast.makeText(activity, "请先连接手表", android.widget.Toast.LENGTH_SHORT).show(); } else { android.content.Intent intent = new android.content.Intent("android.intent.action.OPEN_DOCUMENT"); intent.addCategory(android.content.Intent.CATEGORY_OPENABLE); intent.setType("*/*"); intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION | android.content.Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION); activity.startActivityForResult(intent, 7101); } }
    }
