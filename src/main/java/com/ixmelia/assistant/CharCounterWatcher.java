/*
 * Keeps a character-counter label in step with an edited text and hides a hint label once the text
 * changes. Only onTextChanged does anything; the other two TextWatcher callbacks are empty.
 */
package com.ixmelia.assistant;

import android.view.View;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class CharCounterWatcher implements TextWatcher {

    public final TextView counter;
    public final TextView hint;

    public CharCounterWatcher(TextView counter, TextView hint) {
        this.counter = counter;
        this.hint = hint;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // A text of length 5 shows "5 / 64". The 64 is fixed text and is not checked here.
        this.counter.setText(s.length() + " / 64");
        this.hint.setVisibility(View.GONE);
    }
}
