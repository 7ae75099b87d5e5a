package com.ixmelia.assistant;

import android.view.inputmethod.EditorInfo;
import android.view.KeyEvent;
import android.widget.TextView;


/**
 * kind picks the target type: 0 is AppStoreFragment, 1 is MessageThreadActivity, and any other
 * value was a Material component's internal IME-done hook (w5.l_2), which the app never builds.
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public EditorActionHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning true consumes the action. False lets the IME or view handle it by default.
        boolean handled = true;
        switch (this.kind) {
            case 0:
                AppStoreFragment appStoreFragment = (AppStoreFragment) this.target;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    appStoreFragment.submitSearch();
                    return handled;
                }
                // Both the key-down and the key-up event with this code are consumed, but only
                // the key-down submits.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        appStoreFragment.submitSearch();
                    }
                    return handled;
                }
                handled = false;
                return handled;
            case 1:
                MessageThreadActivity messageThreadActivity = (MessageThreadActivity) this.target;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // With no input text, false is returned and the action is left to default
                    // handling.
                    if (messageThreadActivity.hasInputText()) {
                        messageThreadActivity.sendMessage();
                        return handled;
                    }
                    handled = false;
                    return handled;
                }
                handled = false;
                return handled;
            default:
                // 6: IME done action. The target's handler was a package-private member of the
                // served Material library, which installs its own listener; nothing more runs here.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return handled;
                }
                handled = false;
                return handled;
        }
    }
}
