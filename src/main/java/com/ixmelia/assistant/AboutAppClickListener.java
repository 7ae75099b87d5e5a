/*
 * Routes taps on the about screen by an action code fixed at construction. Code 0 closes the
 * activity, code 1 opens the open-source repository screen, and every other code opens the
 * disclaimer screen.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.view.View;

public final class AboutAppClickListener implements View.OnClickListener {
    public final int action;
    public final AboutAppActivity activity;

    public AboutAppClickListener(AboutAppActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        AboutAppActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.startActivity(new Intent(activity, OpenSourceRepositoryActivity.class));
                return;
            // This is the default branch, so any code other than 0 or 1, including a negative one,
            // opens the disclaimer.
            default:
                activity.startActivity(new Intent(activity, DisclaimerActivity.class));
                return;
        }
    }
}
