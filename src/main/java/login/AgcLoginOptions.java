package login;

import com.ixmelia.assistant.agc.ProfileCallback;

/**
 * A merged listener picked by kind. Kind 7: the progress listener of the AGC sign-in check
 * (BridgeTask mode 0); that check only lists the projects, on a worker thread, and shows no
 * progress, so the updates are dropped. Kinds 2 and 3: the edge-to-edge insets listeners of the
 * AboutAppActivity and DisclaimerActivity roots, which pad the root by the system bars.
 */
public final class AgcLoginOptions implements ProfileCallback, androidx.core.view.OnApplyWindowInsetsListener {
    public final int kind;

    public AgcLoginOptions(int kind) {
        this.kind = kind;
    }

    @Override // com.ixmelia.assistant.agc.ProfileCallback
    public final void onStatus(int progress, String stage) {
        switch (this.kind) {
            default:
                return;
        }
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(android.view.View view, androidx.core.view.WindowInsetsCompat insets) {
        // Kinds 2 (about) and 3 (disclaimer): the content stays clear of the status and
        // navigation bars.
        androidx.core.graphics.Insets bars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
