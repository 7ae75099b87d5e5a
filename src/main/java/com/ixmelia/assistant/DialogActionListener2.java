/*
 * Button click handler for a dialog: it dismisses the dialog, then runs the Runnable stored at its
 * index in the shared action list.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

public final class DialogActionListener2 implements View.OnClickListener {
    public final AlertDialog dialog;
    public final ArrayList actions;
    public final int index;

    public DialogActionListener2(AlertDialog alertDialog, ArrayList arrayList, int i) {
        this.dialog = alertDialog;
        this.actions = arrayList;
        this.index = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The dialog is dismissed before the action runs. An index outside the list, or an element
        // that is not a Runnable, throws only after the dialog has already closed.
        this.dialog.dismiss();
        ((Runnable) this.actions.get(this.index)).run();
    }
}
