/*
 * One click listener serves many settings rows, and the action code fixed at construction picks
 * the branch in onClick. Code 0 closes the activity and 1 starts an update check. Codes 2 and 3
 * open an edit-text dialog prefilled from the stored UserInfo and hand the field to
 * ProfileUpdateClickListener. Code 4 opens a three-field password dialog handled by
 * SettingsDialogClickListener, 5 and the default branch open other activities, and 6 to 8 apply a
 * theme by name. Every action except 0 first plays the activity's press animation.
 */
package com.ixmelia.assistant;

import android.text.InputType;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public final class GeneralSettingsClickListener implements View.OnClickListener {
    /**
     * Any value outside 0 to 8 falls through to the default branch, which opens AboutAppActivity.
     */
    public final int action;
    public final GeneralSettingsActivity activity;

    public GeneralSettingsClickListener(GeneralSettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // No press animation is played here because the screen is closing.
                this.activity.finish();
                return;
            }
            case 1: {
                GeneralSettingsActivity.animatePress(view);
                GeneralSettingsActivity settingsActivity = this.activity;
                // A new UpdateManager is created for each tap, and the toast is shown before the
                // check starts.
                Toast.makeText(settingsActivity, "\u6b63\u5728\u68c0\u67e5\u66f4\u65b0...", Toast.LENGTH_SHORT).show();
                (new UpdateManager(settingsActivity)).checkUpdate(true);
                return;
            }
            case 2: {
                GeneralSettingsActivity.animatePress(view);
                // The layout is inflated with a null parent because the dialog attaches the view
                // itself.
                View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_edit_text, null);
                EditText input = dialogView.findViewById(R.id.etInput);
                TextView title = dialogView.findViewById(R.id.tvTitle);
                title.setText("\u8bf7\u8f93\u5165\u65b0\u7684\u6635\u79f0");
                UserInfo info = this.activity.settingsStore.getUserInfo();
                // The field is prefilled only when both the stored info and its nickname exist.
                // Moving the selection to the text length puts the cursor at the end.
                if (info != null && info.getNickname() != null) {
                    input.setText(info.getNickname());
                    input.setSelection(input.getText().length());
                }

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
                builder.setTitle("\u4fee\u6539\u6635\u79f0");
                builder.setView(dialogView);
                // The EditText itself is passed, so the listener reads whatever is typed at the
                // moment of confirming; code 1 marks the nickname field.
                builder.setPositiveButton("\u786e\u5b9a", new ProfileUpdateClickListener(this.activity, input, 1));
                // A null listener still dismisses the dialog, with no other effect.
                builder.setNegativeButton("\u53d6\u6d88", null);
                builder.show();
                return;
            }
            case 3: {
                GeneralSettingsActivity.animatePress(view);
                View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_edit_text, null);
                EditText input = dialogView.findViewById(R.id.etInput);
                TextView title = dialogView.findViewById(R.id.tvTitle);
                title.setText("\u8bf7\u8f93\u5165\u65b0\u7684 QQ \u53f7");
                // Restricts the keyboard and input to digits.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                UserInfo info = this.activity.settingsStore.getUserInfo();
                if (info != null && info.getQqNumber() != null) {
                    input.setText(info.getQqNumber());
                    input.setSelection(input.getText().length());
                }

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
                builder.setTitle("\u4fee\u6539 QQ \u53f7");
                builder.setView(dialogView);
                // Code 0 tells the shared profile listener that this is the QQ number field.
                builder.setPositiveButton("\u786e\u5b9a", new ProfileUpdateClickListener(this.activity, input, 0));
                builder.setNegativeButton("\u53d6\u6d88", null);
                builder.show();
                return;
            }
            case 4: {
                GeneralSettingsActivity.animatePress(view);
                View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_change_password, null);
                EditText oldPassword = dialogView.findViewById(R.id.etOldPassword);
                EditText newPassword = dialogView.findViewById(R.id.etNewPassword);
                EditText confirmPassword = dialogView.findViewById(R.id.etConfirmPassword);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
                builder.setTitle("\u4fee\u6539\u5bc6\u7801");
                builder.setView(dialogView);
                // All three password fields go to the listener with code 0; this dialog does no
                // checking of its own before confirm is pressed.
                builder.setPositiveButton("\u786e\u5b9a", new SettingsDialogClickListener(this.activity, oldPassword, newPassword, confirmPassword, 0));
                builder.setNegativeButton("\u53d6\u6d88", null);
                builder.show();
                return;
            }
            case 5: {
                GeneralSettingsActivity.animatePress(view);
                Intent intent = new Intent(this.activity, PackageCacheActivity.class);
                this.activity.startActivity(intent);
                return;
            }
            case 6: {
                GeneralSettingsActivity.animatePress(view);
                // The theme is passed by name, and "system", "light" and "dark" must match what
                // applyTheme accepts.
                this.activity.applyTheme("system");
                return;
            }
            case 7: {
                GeneralSettingsActivity.animatePress(view);
                this.activity.applyTheme("light");
                return;
            }
            case 8: {
                GeneralSettingsActivity.animatePress(view);
                this.activity.applyTheme("dark");
                return;
            }
            default: {
                // Also reached by any code not listed above.
                GeneralSettingsActivity.animatePress(view);
                Intent intent = new Intent(this.activity, AboutAppActivity.class);
                this.activity.startActivity(intent);
            }
        }
    }
}
