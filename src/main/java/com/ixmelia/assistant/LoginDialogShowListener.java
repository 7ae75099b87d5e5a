/*
 * Wires up the login dialog's buttons once the dialog is shown. The separate confirm button gets a
 * DialogClickListener3 carrying the code, and the dialog's positive button gets a
 * DialogClickListener2 carrying the input field. Both listeners share the same progress bar.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.material.textfield.TextInputEditText;

public final class LoginDialogShowListener implements DialogInterface.OnShowListener {
    public final LoginActivity activity;
    public final String code;
    public final Button confirmButton;
    public final AlertDialog dialog;
    public final ProgressBar progressBar;
    public final TextInputEditText inputField;

    public LoginDialogShowListener(LoginActivity loginActivity, AlertDialog alertDialog, Button button, ProgressBar progressBar, String str, TextInputEditText textInputEditText) {
        this.activity = loginActivity;
        this.dialog = alertDialog;
        this.confirmButton = button;
        this.progressBar = progressBar;
        this.code = str;
        this.inputField = textInputEditText;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = this.dialog;
        // AlertDialog creates its buttons only when it is shown, so getButton is called in onShow.
        // Setting a click listener directly on the positive button replaces the dialog's own
        // handler, so tapping it no longer dismisses the dialog automatically.
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        this.confirmButton.setOnClickListener(new DialogClickListener3(this.activity, this.confirmButton, this.progressBar, this.code, 3));
        button.setOnClickListener(new DialogClickListener2(this.activity, this.inputField, this.progressBar, button, alertDialog, 4));
    }
}
