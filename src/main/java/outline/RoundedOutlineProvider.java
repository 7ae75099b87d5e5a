package outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline providers picked by kind. Kind 1: FrostedToolbarBackdrop, which clips its blurred copy
 * of the page to its own bounds so the blur does not spill past the toolbar.
 */
public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final int kind;

    public RoundedOutlineProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        switch (this.kind) {
            default:
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 0.0f);
                return;
        }
    }
}
