/*
 * Serves the open source repository screen: kind 0 closes it, and any other kind opens the project
 * page in a browser.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.widget.Toast;

public final class RepositoryLinkClickListener implements android.view.View.OnClickListener { public final int linkKind;
        public final OpenSourceRepositoryActivity activity;
        public RepositoryLinkClickListener(OpenSourceRepositoryActivity activity, int kind) { this.linkKind = kind; this.activity = activity; }
        @Override public final void onClick(android.view.View v) { if (this.linkKind != 0) { openRepositoryLink(); } else { activity.finish(); } }

    /**
     * Opens the GitHub repository link in the system browser,
     * falling back to a Toast with the link on failure.
     */
    private void openRepositoryLink() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    android.net.Uri.parse("https://github.com/Kyant0/AndroidLiquidGlass"));
            // startActivity throws when no app can handle the view intent. The catch then shows
            // the address in a long toast so the user can still read it.
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "https://github.com/Kyant0/AndroidLiquidGlass", Toast.LENGTH_LONG).show();
        }
    }
    }
