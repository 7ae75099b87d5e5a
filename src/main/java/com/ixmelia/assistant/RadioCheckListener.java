/*
 * Reacts to checked-button changes in a RadioGroup for one of two activities, chosen by mode. Mode
 * 0 resets the helper download state in HelpFeedbackActivity. Every other mode stores the chosen
 * chat background in MessageSettingsActivity's preferences. The target must be the activity type
 * its mode casts to, or the cast throws.
 */
package com.ixmelia.assistant;

import android.view.View;

import android.widget.RadioGroup;
import android.widget.Toast;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final androidx.appcompat.app.AppCompatActivity target;
    public RadioCheckListener(androidx.appcompat.app.AppCompatActivity searchPanel, int i) {
        this.mode = i;
        this.target = searchPanel;
    }
    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        int i2 = this.mode;
        androidx.appcompat.app.AppCompatActivity searchPanel = this.target;
        switch (i2) {
            case 0:
                HelpFeedbackActivity helpFeedbackActivity = (HelpFeedbackActivity) searchPanel;
                // Any change of the checked button hides the install button and
                // drops the stored file before the download state is refreshed.
                helpFeedbackActivity.installHelperButton.setVisibility(View.GONE);
                helpFeedbackActivity.helperApkFile = null;
                helpFeedbackActivity.updateDownloadState();
                return;
            default:
                MessageSettingsActivity messageSettingsActivity = (MessageSettingsActivity) searchPanel;
                messageSettingsActivity.getClass();
                // Maps the checked id to a stored value: warm 1, blue 2, dark 3, and any other id,
                // including no match, 0. For example, checking messageBgBlue stores 2.
                int i4 = 0;
                if (i == R.id.messageBgWarm) {
                    i4 = 1;
                } else if (i == R.id.messageBgBlue) {
                    i4 = 2;
                } else if (i == R.id.messageBgDark) {
                    i4 = 3;
                }
                // The key comes from threadPrefKey("background"), and apply() saves it
                // asynchronously before the toast is shown.
                messageSettingsActivity.preferences.edit().putInt(messageSettingsActivity.threadPrefKey("background"), i4).apply();
                Toast.makeText(messageSettingsActivity, "聊天背景已更新", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
