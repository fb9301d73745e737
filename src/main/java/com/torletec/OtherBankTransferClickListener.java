/*
 * Handles the transfer button: it requires a non-empty PIN, then a network connection, and only
 * then shows the progress dialog and starts an OtherBankTransferRequestThread with an
 * OtherBankTransferResultHandler. Because the PIN is checked first, an empty PIN is reported even
 * when offline.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import resources.StringIds;

/**
 * The fields are package-private so the request thread and result handler can reach the transfer
 * activity and its views through this listener.
 */
class OtherBankTransferClickListener implements View.OnClickListener {
	final otherbanktransfer transfer;

	final EditText pinField;

	final AlertDialog.Builder alertBuilder;

	final FrameLayout inputLayout;

	final FrameLayout resultLayout;

	final TextView messageView;

	OtherBankTransferClickListener(final otherbanktransfer transfer, final EditText pinField, final AlertDialog.Builder builder,
			final FrameLayout inputLayout, final FrameLayout resultLayout, final TextView messageView) {
		this.transfer = transfer;
		this.pinField = pinField;
		this.alertBuilder = builder;
		this.inputLayout = inputLayout;
		this.resultLayout = resultLayout;
		this.messageView = messageView;
	}
	
	public void onClick(final View v) {
		if (this.pinField.getText().toString().length() == 0) {
			this.alertBuilder.setMessage(StringIds.enterTpin);
			this.alertBuilder.show();
			this.pinField.requestFocus();
			return;
		}
		// Connectivity is tested through a static method on otherbanktransfer, passing the
		// transfer activity.
		if(!otherbanktransfer.isNetworkAvailable(this.transfer)) {
			this.alertBuilder.setMessage(StringIds.noNetwork); 
			this.alertBuilder.show();
			return;
		}
		this.transfer.progressDialog.show();
		// Created inside onClick, which runs on the UI thread, so the handler's handleMessage runs
		// there and can change the views.
		OtherBankTransferResultHandler transferResultHandler = new OtherBankTransferResultHandler(this);
		OtherBankTransferRequestThread transferRequestThread = new OtherBankTransferRequestThread(this, transferResultHandler);
		transferRequestThread.start();
	}
}
