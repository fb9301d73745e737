package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

/**
 * Represents the event listener subscribed to the on-click event for the
 * recharge button.
 */
class MobileRechargePaymentClickListener implements View.OnClickListener {
	/**
	 * Creates a new instance with all the necessary controls.
	 * 
	 * @param mobileRechargeActivity
	 *            The parent activity.
	 * @param otpNumberEditText
	 *            The edit text view that captures the OTP.
	 * @param alert
	 *            The alert dialog.
	 * @param formLayout
	 *            The main form layout.
	 * @param resultLayout
	 *            The result layout.
	 * @param resultTextView
	 *            The result text view.
	 */
	MobileRechargePaymentClickListener(final mobilerecharge mobileRechargeActivity,
			final EditText otpNumberEditText, final AlertDialog.Builder alert,
			final FrameLayout formLayout, final FrameLayout resultLayout,
			final TextView resultTextView) {
		this.activity = mobileRechargeActivity;
		this.numberInput = otpNumberEditText;
		this.alertBuilder = alert;
		this.formLayout = formLayout;
		this.resultLayout = resultLayout;
		this.resultText = resultTextView;
	}

	// Properties
	final mobilerecharge activity;
	final EditText numberInput;
	private final AlertDialog.Builder alertBuilder;
	final FrameLayout formLayout;
	final FrameLayout resultLayout;
	final TextView resultText;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		if (this.numberInput.getText().toString().length() == 0) {
			this.alertBuilder.setMessage(ResourceIds2.otpRequired);
			this.alertBuilder.show();
			this.numberInput.requestFocus();
			return;
		}
		if (this.activity.pinInput.getText().toString().length() == 0) {
			this.alertBuilder.setMessage(ResourceIds2.pinRequired);
			this.alertBuilder.show();
			this.activity.pinInput.requestFocus();
			return;
		}
		if (!BankActivity.isNetworkAvailable(this.activity)) {
			this.alertBuilder.setMessage(ResourceIds2.noNetwork);
			this.alertBuilder.show();
			return;
		}
		this.activity.progressDialog.show();
		MobileRechargePaymentResultHandler handler = new MobileRechargePaymentResultHandler(this);
		new MobileRechargePaymentThread(this, handler).start();
	}
}
