/*
 * Shows an input field and its hint only while a given radio button is the checked one in its
 * group. Mode 0 only toggles visibility. Any other mode also clears the input's text and error
 * when the button is not checked, so a hidden field keeps no earlier value.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public final class RadioVisibilityListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final RadioButton button;
    public final EditText input;
    public final TextView hint;

    public RadioVisibilityListener(RadioButton radioButton, EditText editText, TextView textView, int i) {
        this.mode = i;
        this.button = radioButton;
        this.input = editText;
        this.hint = textView;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (this.mode) {
            case 0:
                // The group's checked id is compared with the button's id; -1 from a cleared group
                // hides both views.
                boolean z = i == this.button.getId();
                this.input.setVisibility(z ? View.VISIBLE : View.GONE);
                this.hint.setVisibility(z ? View.VISIBLE : View.GONE);
                return;
            default:
                boolean z2 = i == this.button.getId();
                this.input.setVisibility(z2 ? View.VISIBLE : View.GONE);
                this.hint.setVisibility(z2 ? View.VISIBLE : View.GONE);
                // While the button is checked, the field keeps what was typed.
                if (z2) {
                    return;
                }
                // The error is cleared along with the text, so reselecting the button shows a
                // fresh field.
                this.input.setText("");
                this.input.setError(null);
                return;
        }
    }
}
