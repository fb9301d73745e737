/*
 * Shows the outcome of a third-party transaction on the UI thread. After closing the progress
 * dialog, it clears the amount, OTP and summary fields, sets the status text, and uses the success
 * flag to choose which layouts stay visible.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class TptTransactionSubmitResultHandler extends Handler {

	final TptTransactionSubmitClickListener listener;

	@Override
	public void handleMessage(Message msg) {
		listener.activity.progressDialog.dismiss();

		// On failure the result layout is shown in place of the form. On success both layouts are
		// hidden, leaving only the status text.
		if (!listener.activity.success) {
			listener.amountField.setText("");
			listener.otpField.setText("");

			listener.formLayout.setVisibility(View.GONE);
			listener.resultLayout.setVisibility(View.VISIBLE);

			listener.statusView.setText(listener.activity.statusMessage);
			listener.summaryView.setText("");
		} else {
			listener.formLayout.setVisibility(View.GONE);
			listener.resultLayout.setVisibility(View.GONE);

			listener.amountField.setText("");
			listener.otpField.setText("");

			listener.statusView.setText(listener.activity.statusMessage);
			listener.summaryView.setText("");
		}
	}

	TptTransactionSubmitResultHandler(TptTransactionSubmitClickListener listener) {
		this.listener = listener;
	}
}
