/*
 * Sets up the click handlers of a MainActivity dialog once it is shown. The extra confirm button
 * gets a DialogClickListener2 and the dialog's positive button gets a DialogClickListener, each
 * given the shared progress bar, the ApiService and the target or input values it needs.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.material.textfield.TextInputEditText;

import app.watch.WatchBridgeDispatcher;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final Button confirmButton;
    public final ProgressBar progressBar;
    public final ApiService executor;
    public final String target;
    public final TextInputEditText input;
    public final WatchBridgeDispatcher listener;

    public DialogShowListener(MainActivity mainActivity, AlertDialog alertDialog, Button button, ProgressBar progressBar, ApiService apiService, String target, TextInputEditText textInputEditText, WatchBridgeDispatcher deviceRegistry) {
        this.activity = mainActivity;
        this.dialog = alertDialog;
        this.confirmButton = button;
        this.progressBar = progressBar;
        this.executor = apiService;
        this.target = target;
        this.input = textInputEditText;
        this.listener = deviceRegistry;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The positive button is fetched here because AlertDialog only creates its buttons when it
        // is shown; an earlier getButton call returns null.
        Button positiveButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        this.confirmButton.setOnClickListener(new DialogClickListener2(this.activity, this.confirmButton, this.progressBar, this.executor, this.target, 5));
        // Setting the listener directly on the button replaces the AlertDialog default, so a click
        // no longer dismisses the dialog by itself.
        positiveButton.setOnClickListener(new DialogClickListener(this.activity, this.input, this.progressBar, positiveButton, this.executor, this.dialog, this.listener, 3));
    }
}
