package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Represents the callback handler for the sending of OTP.
 */
class MobileRechargeOtpResultHandler extends Handler {
	/**
	 * Creates a new instance with the specified event listener subscribed to
	 * the on-click event.
	 * 
	 * @param clickListener
	 *            The event listener subscribed to the on-click event.
	 */
	MobileRechargeOtpResultHandler(final MobileRechargeOtpClickListener clickListener) {
		this.clickListener = clickListener;
	}

	// Properties
	private final MobileRechargeOtpClickListener clickListener;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleMessage(Message msg) {
		this.clickListener.activity.progressDialog.dismiss();
		this.clickListener.otpInput.setText("");
		if (!this.clickListener.activity.paymentSucceeded) {
			clickListener.formLayout.setVisibility(View.VISIBLE);
			clickListener.resultLayout.setVisibility(View.GONE);
			this.clickListener.resultText
					.setText(this.clickListener.activity.statusMessage);
			return;
		}
		this.clickListener.accountField.setText("");
		this.clickListener.amountField.setText("");
		this.clickListener.activity.scrollId = BankActivity.parseTagValueChecked(
				this.clickListener.activity.responseXml, "SCROLLID");
		this.clickListener.providerSpinner.setSelection(0);
		this.clickListener.serviceSpinner.setSelection(0);
		clickListener.formLayout.setVisibility(View.GONE);
		clickListener.resultLayout.setVisibility(View.VISIBLE);
		this.clickListener.resultText
				.setText(this.clickListener.activity.statusMessage);
	}
}
