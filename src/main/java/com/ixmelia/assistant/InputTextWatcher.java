/*
 * A TextWatcher whose action is chosen by the kind code given at construction, with target as the
 * object it acts on. Only onTextChanged does anything. For kind 0 it calls updateSendButton on the
 * target after every text change, so that button follows the field's contents. The other callbacks
 * do nothing for any kind.
 */
package com.ixmelia.assistant;

import android.text.Editable;
import android.text.TextWatcher;


public final class InputTextWatcher implements TextWatcher {
    /**
     * Selects the behavior in each callback; only 0 has one.
     */
    public final int kind;
    /**
     * Its runtime type must match what the kind expects.
     */
    public final Object target;

    public InputTextWatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private void onEditAfter(Editable s) {
        switch (this.kind) {
            case 0:
            default:
        }
    }

    private void onEditBefore(int start, int count, int after, CharSequence s) {
        switch (this.kind) {
            case 0:
            default:
        }
    }

    private void onEditChanged(int start, int before, int count, CharSequence s) {
        switch (this.kind) {
            case 0:
            default:
        }
    }

    private void onEditCount(int start, int before, int count, CharSequence s) {
        switch (this.kind) {
            case 0:
            default:
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (this.kind) {
            case 0:
                return;
            default:
                // Library role (a library search screen's query watcher with its clear button); no app code constructs it.
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (this.kind) {
            case 0:
            default:
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (this.kind) {
            case 0:
                // With kind 0, a target that is not a MessageThreadActivity fails with
                // ClassCastException on the first text change.
                MessageThreadActivity activity = (MessageThreadActivity) this.target;
                activity.updateSendButton();
                return;
            default:
        }
    }
}
