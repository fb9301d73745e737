package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Represents the callback handler for the recharge operation.
 */
class MobileRechargePaymentResultHandler extends Handler {
	/**
	 * Creates a new instance with the specified event listener subscribed to
	 * the on-click event.
	 * 
	 * @param clickListener
	 *            The event listener subscribed to the on-click event.
	 */
	MobileRechargePaymentResultHandler(final MobileRechargePaymentClickListener clickListener) {
		this.clickListener = clickListener;
	}

	// Properties
	private final MobileRechargePaymentClickListener clickListener;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleMessage(Message msg) {
		this.clickListener.activity.progressDialog.dismiss();
		this.clickListener.numberInput.setText("");
		this.clickListener.activity.pinInput.setText("");
		if (!this.clickListener.activity.paymentSucceeded) {
			clickListener.formLayout.setVisibility(View.GONE);
			clickListener.resultLayout.setVisibility(View.VISIBLE);
			this.clickListener.resultText
					.setText(this.clickListener.activity.statusMessage);
			return;
		}
		clickListener.formLayout.setVisibility(View.GONE);
		clickListener.resultLayout.setVisibility(View.GONE);
		this.clickListener.resultText
				.setText(this.clickListener.activity.statusMessage);
	}
}
