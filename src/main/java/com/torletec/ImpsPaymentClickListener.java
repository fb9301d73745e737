/*
 * Checks that a TPIN was entered and that a network is available. It then shows the progress
 * dialog and starts ImpsPaymentRequestThread, which reports through ImpsPaymentResultHandler.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import resources.Strings;

class ImpsPaymentClickListener implements View.OnClickListener {
    final imps owner;
    final EditText tpinInput;
    final AlertDialog.Builder alertBuilder;
    final FrameLayout formPanel;
    final FrameLayout resultPanel;
    final TextView statusText;

    ImpsPaymentClickListener(imps activity, EditText tpinInput, AlertDialog.Builder builder,
            FrameLayout formPanel, FrameLayout resultPanel, TextView statusText) {
        this.owner = activity;
        this.tpinInput = tpinInput;
        this.alertBuilder = builder;
        this.formPanel = formPanel;
        this.resultPanel = resultPanel;
        this.statusText = statusText;
    }

    public void onClick(View v) {
        // An empty TPIN stops the payment and clears the activity's pendingNote.
        if (this.tpinInput.getText().toString().length() == 0) {
            this.alertBuilder.setMessage(Strings.enterTpinMessage);
            this.alertBuilder.show();
            this.tpinInput.requestFocus();
            this.owner.pendingNote = "";
            return;
        }
        // The network is checked only after the TPIN, so a blank TPIN is reported even when
        // offline.
        if (!BankActivity.isNetworkAvailable(this.owner.getParent())) {
            this.alertBuilder.setMessage(Strings.noConnectionMessage);
            this.alertBuilder.show();
            return;
        }
        this.owner.progressDialog.show();
        final ImpsPaymentClickListener clickListener = this;
        // The result handler is built on the UI thread before the thread starts, so its callback
        // can update views.
        ImpsPaymentResultHandler handler = new ImpsPaymentResultHandler(clickListener);
        new ImpsPaymentRequestThread(clickListener, handler).start();
    }
}
