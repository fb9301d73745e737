/*
 * Applies the OTP request's result on the UI thread once the worker thread's empty message
 * arrives. On failure it returns to the form, clears the amount, remarks, OTP flags and scroll id,
 * and shows statusMessage. On success it copies the transfer details into the result views, resets
 * the form inputs and switches to the result layout. It shows the OTP table only when the server
 * reported sending an OTP by SMS or email, and records that choice in otpRequired.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;

class RequestOtpResultHandler extends Handler {

	final RequestOtpClickListener listener;

	@Override
	public void handleMessage(Message msg) {
		// Dismissed first so that the non-cancelable progress dialog closes whatever the outcome.
		this.listener.activity.progressDialog.dismiss();

		if (!this.listener.activity.success) {
			this.listener.formLayout.setVisibility(View.VISIBLE);
			this.listener.resultLayout.setVisibility(View.GONE);

			this.listener.activity.amount = "";
			this.listener.activity.remarks = "";

			this.listener.activity.emailSent = "";
			this.listener.activity.smsSent = "";

			this.listener.activity.scrollId = "";

			// No OTP is expected after a failed request, so the submit step must not ask for one.
			this.listener.activity.otpRequired = false;

			this.listener.statusView.setText(this.listener.activity.statusMessage);
		} else {
			this.listener.debitAccountView.setText(this.listener.activity.debitAccount);

			String creditAccountString = this.listener.activity.creditAccount + " - " + this.listener.activity.creditAccountName;

			this.listener.creditAccountView.setText(creditAccountString);

			// The pattern groups digits in threes and keeps two decimals: "1234567.5" shows as
			// "1,234,567.50" and "5" as "5.00".
			double amountValue = Double.parseDouble(this.listener.activity.amount);
			NumberFormat numberFormat = new DecimalFormat("#,###,##0.00");

			this.listener.amountView.setText(numberFormat.format(amountValue));

			this.listener.remarksView.setText(this.listener.activity.remarks);

			this.listener.amountField.setText("");
			this.listener.remarksField.setText("");

			this.listener.fromAccountSpinner.setSelection(0);
			this.listener.toAccountSpinner.setSelection(0);

			this.listener.formLayout.setVisibility(View.GONE);
			this.listener.resultLayout.setVisibility(View.VISIBLE);

			// Focus moves to the field found by ResourceIds.tpinField, which the submit listener
			// also receives.
			this.listener.submitAmountField.requestFocus(0);

			// Either flag equal to "1" makes OTP entry required. For example, SMS "1" and Email
			// "0" gives the text "** OTP Sent To :   - SMS ".
			if ((this.listener.activity.smsSent.equalsIgnoreCase("1")) || (this.listener.activity.emailSent.equalsIgnoreCase("1"))) {
				System.out.println("hi " + this.listener.activity.smsSent + ":" + this.listener.activity.emailSent);

				String otpSentStatusString = "** OTP Sent To :  ";

				if (this.listener.activity.smsSent.equalsIgnoreCase("1")) {
					otpSentStatusString = otpSentStatusString + " - SMS ";
				}

				if (this.listener.activity.emailSent.equalsIgnoreCase("1")) {
					otpSentStatusString = otpSentStatusString + " - Email";
				}

				Toast.makeText(this.listener.activity, otpSentStatusString, Toast.LENGTH_SHORT).show();

				this.listener.otpTable.setVisibility(View.VISIBLE);

				this.listener.activity.otpRequired = true;

				this.listener.summaryView.setText(otpSentStatusString);
			} else {
				System.out.println("hi " + this.listener.activity.smsSent + ":" + this.listener.activity.emailSent);

				this.listener.otpTable.setVisibility(View.GONE);

				this.listener.activity.otpRequired = false;

				this.listener.summaryView.setText("");
			}

			// Clears the flag after use so that the next request starts from false.
			this.listener.activity.success = false;
		}
	}

	RequestOtpResultHandler(RequestOtpClickListener listener) {
		this.listener = listener;
	}
}
