/*
 * Validates a third-party transaction submission on click. If the checks pass, it shows the
 * progress dialog and starts the request thread with a result handler. The listener holds the form
 * views and the activity, and the thread and the handler both reach that shared state through it.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import resources.StringIds;

class TptTransactionSubmitClickListener implements View.OnClickListener {

	public final FrameLayout formLayout;
	public final FrameLayout resultLayout;
	public final EditText amountField;
	public final AlertDialog.Builder dialogBuilder;
	public final EditText otpField;
	public final TextView statusView;
	public final TextView summaryView;
	final tpttransaction activity;

	TptTransactionSubmitClickListener(tpttransaction activity, EditText amountField,
			AlertDialog.Builder dialogBuilder, EditText otpField,
			FrameLayout formLayout, FrameLayout resultLayout,
			TextView statusView, TextView summaryView) {
		this.activity = activity;
		this.amountField = amountField;
		this.dialogBuilder = dialogBuilder;
		this.otpField = otpField;
		this.formLayout = formLayout;
		this.resultLayout = resultLayout;
		this.statusView = statusView;
		this.summaryView = summaryView;
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: amount, then OTP when the activity requires one, then network. Each
		// failure shows the dialog with its message and returns before any request is made.
		if (this.amountField.getText().toString().length() == 0) {
			this.dialogBuilder.setMessage(StringIds.tpinRequiredMessage);
			this.dialogBuilder.show();
			// Focus moves to the empty field so the user can fill it in straight after the dialog.
			this.amountField.requestFocus();
			this.activity.amountError = "";
			return;
		}

		if ((this.activity.otpRequired)
				&& (this.otpField.getText().toString().length() == 0)) {
			this.dialogBuilder.setMessage(StringIds.otpRequiredMessage);
			this.dialogBuilder.show();
			this.otpField.requestFocus();
			this.activity.otpError = "";
			return;
		}

		if (!BankActivity.isNetworkAvailable(this.activity)) {
			this.dialogBuilder.setMessage(StringIds.noNetworkMessage);
			this.dialogBuilder.show();
			return;
		}

		// The dialog is shown before the thread starts, so it is already open when the handler
		// dismisses it.
		this.activity.progressDialog.show();

		// The handler is created here, on the click's UI thread, so its messages are handled on
		// that thread and it can update the views.
		Handler handler = new TptTransactionSubmitResultHandler(this);

		new TptTransactionSubmitRequestThread(this, handler).start();
	}
}
