/*
 * Switch listener that, for kind 0, saves the new checked state of the setting for auto-connecting
 * to the most recent watch and confirms the change with a short toast. Every other kind returns
 * without doing anything.
 */
package com.ixmelia.assistant;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.android.material.chip.Chip;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    /**
     * Typed as KeyEvent.Callback so any activity or view fits; kind 0 casts it to
     * GeneralSettingsActivity and would throw on any other type.
     */
    public final KeyEvent.Callback target;

    public CheckedChangeHandler(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.target = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background, so the switch does not block the UI thread.
                GeneralSettingsActivity generalSettingsActivity = (GeneralSettingsActivity) this.target;
                ((SharedPreferences) generalSettingsActivity.settingsStore.prefs).edit().putBoolean("auto_connect_recent_watch", isChecked).apply();
                Toast.makeText(generalSettingsActivity, isChecked ? "已开启自动连接最近手表" : "已关闭自动连接最近手表", Toast.LENGTH_SHORT).show();
                return;
            default:
                // Other kinds were Material Chip's internal forwarding to its private
                // onCheckedChangeListener; the served Chip does that itself, and the app only
                // constructs kind 0.
                return;
        }
    }
}
