/*
 * Checks the PIN fields in a fixed order. On the first failure it shows the shared alert with a
 * matching message, moves focus where set, and returns. Only when every check passes and a network
 * is available does it show the progress dialog and start a SubmitThread with a new
 * TransactionPasswordResultHandler. SubmitThread reads the fields kept here.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.ResourceIds2;

/* Listener for OnClick */
class PasswordClickListener implements OnClickListener {
	final ChangeTransactionPassword activity;
	final EditText oldPin;
    final AlertDialog.Builder alertBuilder;
	final EditText newPin;
	final EditText confirmPin;
	final TextView statusView;

	PasswordClickListener(
			ChangeTransactionPassword activity,
			EditText oldPin,
			AlertDialog.Builder alertBuilder,
			EditText newPin,
			EditText confirmPin,
			TextView statusView) {
		this.activity = activity;
		this.oldPin = oldPin;
        this.alertBuilder = alertBuilder;
		this.newPin = newPin;
		this.confirmPin = confirmPin;
		this.statusView = statusView;
	}

	public void onClick(View v) {
		// Empty checks run old, then new, then confirm, so only the first empty field is reported.
		if (oldPin.getText().toString().length() == 0) {

			alertBuilder.setMessage(ResourceIds2.enter_old_password);
			alertBuilder.show();

			oldPin.requestFocus();

			return;
		}

		if (newPin.getText().toString().length() == 0) {

			alertBuilder.setMessage(ResourceIds2.enter_new_password);
			alertBuilder.show();

			newPin.requestFocus();

			return;
		}

		if (confirmPin.getText().toString().length() == 0) {

			alertBuilder.setMessage(ResourceIds2.enter_confirm_password);
			alertBuilder.show();

			confirmPin.requestFocus();

			return;
		}

		// Compared ignoring case, so old "Abc1" and new "abc1" count as the same and are rejected.
		if (oldPin.getText().toString().equalsIgnoreCase(newPin.getText().toString())) {

			alertBuilder.setMessage(ResourceIds2.same_old_new_password);
			alertBuilder.show();

			confirmPin.requestFocus();

			return;
		}

		// This check is case-sensitive: new "Abc1" with confirm "abc1" is a mismatch.
		if (!newPin.getText().toString().equals(confirmPin.getText().toString())) {

            alertBuilder.setMessage(ResourceIds2.password_mismatch);
            alertBuilder.show();

			confirmPin.requestFocus();

			return;
		}

		if (!BankActivity.isNetworkAvailable(activity)) {

			alertBuilder.setMessage(ResourceIds2.no_network);
			alertBuilder.show();

			return;
		}

		// Shows whatever the previous attempt left in statusMessage, or null before the first
		// submit.
		statusView.setText(activity.statusMessage);
		activity.progressDialog.show();

		final Handler handler = new TransactionPasswordResultHandler(this);
		Thread thread = new SubmitThread(this, handler);
		thread.start();
	}
}
