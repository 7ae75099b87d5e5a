/*
 * Runs one MainActivity action chosen by the integer code fixed at construction; run either sets
 * flags on the activity, saves a date in its preferences, shows a toast, opens the order list,
 * closes the task, or falls through to MainActivity.checkStartupNotices.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Runs one of several MainActivity actions, selected by the action code.
public final class MainActivityTask implements Runnable {

    public final int action;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int action) { this.action = action; this.activity = activity; }

    /**
     * Action codes 0 to 4 are handled explicitly. Any other code, such as 5, runs
     * MainActivity.checkStartupNotices.
     */
    @Override public void run() {
        MainActivity a = activity;
        switch (action) {
            case 0: {
                a.dialogsSuppressed = true;
                // Locale.US keeps the date as plain ASCII digits whatever the device locale, so
                // the stored value is always an eight-character year-month-day string.
                String d = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                // Mode 0 is private storage; apply commits the edit asynchronously, so a read
                // straight afterwards in this process still sees the new value.
                a.getSharedPreferences("startup_notices", 0)
                        .edit().putString("skip_app_updates_date", d).apply();
                break;
            }
            case 1: {
                a.dialogsSuppressed = true;
                break;
            }
            case 2: {
                if (a.autoConnecting) {
                    // The flag is cleared before the toast, so a second run of code 2 shows
                    // nothing until autoConnecting is set true again.
                    a.autoConnecting = false;
                    Toast.makeText(a, "\u81ea\u52a8\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u624b\u8868\u84dd\u7259\u53ef\u7528\u5e76\u5728\u9644\u8fd1", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 3: {
                a.startActivity(new Intent(a, OrderListActivity.class));
                break;
            }
            case 4: {
                // This ends the activity and also removes its task from the recent-apps list.
                a.finishAndRemoveTask();
                break;
            }
            default: {
                MainActivity.checkStartupNotices(a);
                break;
            }
        }
    }
}
