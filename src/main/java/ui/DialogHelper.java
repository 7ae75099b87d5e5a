package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * The app's own dialog helper (the decompiled callers named it com.bumptech.glide.c_2.i0, a static
 * bin the optimiser put in a library package). It shows an AlertDialog with a title, an optional
 * message, an optional content view and up to three buttons; each button whose label is given
 * closes the dialog and then runs its action, if any.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * The first button is the positive one, the second the negative one and the third the neutral
     * one. A null label leaves that button out; a null action only closes the dialog. The dialog is
     * shown before it is returned, so callers may add listeners to it.
     */
    public static AlertDialog show(Context context, String title, String message, View view, boolean cancelable,
                                   String firstLabel, Runnable firstAction,
                                   String secondLabel, Runnable secondAction,
                                   String thirdLabel, Runnable thirdAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable);
        if (message != null) {
            builder.setMessage(message);
        }
        if (view != null) {
            builder.setView(view);
        }
        if (firstLabel != null) {
            builder.setPositiveButton(firstLabel, (dialog, which) -> runAction(firstAction));
        }
        if (secondLabel != null) {
            builder.setNegativeButton(secondLabel, (dialog, which) -> runAction(secondAction));
        }
        if (thirdLabel != null) {
            builder.setNeutralButton(thirdLabel, (dialog, which) -> runAction(thirdAction));
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    private static void runAction(Runnable action) {
        if (action != null) {
            action.run();
        }
    }
}
