package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

/**
 * Represents the event listener subscribed to the on-click event for the
 * sending of OTP button.
 */
class MobileRechargeOtpClickListener implements View.OnClickListener {
	/**
	 * Creates a new instance with all the necessary controls.
	 * 
	 * @param mobileRechargeActivity
	 *            The parent activity.
	 * @param providerSpinner
	 *            The spinner that selects the debit account.
	 * @param alert
	 *            The alert dialog.
	 * @param serviceSpinner
	 *            The spinner that captures the services.
	 * @param accountEditText
	 *            The edit text view that captures the recharge number or id.
	 * @param amountEditText
	 *            The edit text view that captures the amount.
	 * @param providertextView
	 *            The text view that prints the account choice.
	 * @param servicetextView
	 *            The text view that prints the service choice.
	 * @param numbertextView
	 *            The text view that prints the recharge number or id.
	 * @param amounttTextView
	 *            The text view that prints the amount.
	 * @param txtOtp
	 *            The edit text view that captures the OTP.
	 * @param formLayout
	 *            The main form layout.
	 * @param resultLayout
	 *            The transaction result layout.
	 * @param resultTextView
	 *            The transaction result text view.
	 */
	MobileRechargeOtpClickListener(final mobilerecharge mobileRechargeActivity,
			final Spinner providerSpinner, final AlertDialog.Builder alert,
			final Spinner serviceSpinner,
			final EditText accountEditText, final EditText amountEditText,
			final TextView providertextView, final TextView servicetextView,
			final TextView numbertextView, final TextView amounttTextView,
			final EditText txtOtp, final FrameLayout formLayout,
			final FrameLayout resultLayout, final TextView resultTextView) {
		this.activity = mobileRechargeActivity;
		this.providerSpinner = providerSpinner;
		this.alertBuilder = alert;
		this.serviceSpinner = serviceSpinner;
		this.accountField = accountEditText;
		this.amountField = amountEditText;
		this.providerText = providertextView;
		this.serviceText = servicetextView;
		this.numberText = numbertextView;
		this.amountText = amounttTextView;
		this.otpInput = txtOtp;
		this.formLayout = formLayout;
		this.resultLayout = resultLayout;
		this.resultText = resultTextView;
	}

	// Properties
	final mobilerecharge activity;
	final Spinner providerSpinner;
	private final AlertDialog.Builder alertBuilder;
	final Spinner serviceSpinner;
	final EditText accountField;
	final EditText amountField;
	private final TextView providerText;

	private final TextView serviceText;
	private final TextView numberText;
	private final TextView amountText;
	final EditText otpInput;
	final FrameLayout formLayout;
	final FrameLayout resultLayout;

	final TextView resultText;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {

		if (providerSpinner.getSelectedItem().toString()
				.equalsIgnoreCase(
						this.activity.getResources()
								.getString(
										ResourceIds2.selectOption))) {
			this.alertBuilder.setMessage(ResourceIds2.selectAccount);
			this.alertBuilder.show();
			this.providerSpinner.requestFocus(0);
			this.activity.selectedProvider = "";
			return;
		}
		this.activity.selectedProvider = providerSpinner
				.getSelectedItem().toString();
		if (serviceSpinner.getSelectedItem().toString()
				.equalsIgnoreCase(
						this.activity.getResources().getString(
								ResourceIds2.selectOption))) {
			this.alertBuilder.setMessage(ResourceIds2.selectService);
			this.alertBuilder.show();
			this.serviceSpinner.requestFocus(0);
			this.activity.selectedService = "";
			this.activity.serviceCode = "";
			return;
		}
		this.activity.selectedService = serviceSpinner.getSelectedItem()
				.toString();
		this.activity.serviceCode = BankActivity.serviceCodes.get(serviceSpinner
				.getSelectedItemPosition());
		this.activity.currencyCode = BankActivity.operativeCurrencies.get(providerSpinner
				.getSelectedItemPosition());
		if (this.accountField.getText().toString().length() == 0) {
			this.alertBuilder.setMessage(ResourceIds2.numberRequired);
			this.alertBuilder.show();
			this.accountField.requestFocus();
			this.activity.mobileNumber = "";
			return;
		}
		if (this.amountField.getText().toString().length() == 0) {
			this.alertBuilder.setMessage(ResourceIds2.amountRequired);
			this.alertBuilder.show();
			this.amountField.requestFocus();
			this.activity.amount = "";
			return;
		}
		this.activity.mobileNumber = accountField.getText().toString();
		this.activity.amount = amountField.getText().toString();
		this.providerText.setText(this.activity.selectedProvider);
		this.serviceText.setText(this.activity.selectedService);
		this.numberText.setText(this.activity.mobileNumber);
		this.amountText.setText(this.activity.amount);
		this.otpInput.requestFocus();
		this.activity.progressDialog.show();
		MobileRechargeOtpResultHandler handler = new MobileRechargeOtpResultHandler(this);
		new MobileRechargeOtpThread(this, handler).start();
	}
}
