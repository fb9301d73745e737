/*
 * Gates the confirm click on the mobile-number checkbox, then shows the progress dialog and starts
 * the payment request on a worker thread.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;

import app.resources.ResourceIds2;

class ConfirmPaymentListener implements View.OnClickListener {

	final IMPS_MMIDTransfer activity;
	final AlertDialog.Builder alertBuilder;

	ConfirmPaymentListener(IMPS_MMIDTransfer activity, AlertDialog.Builder alertBuilder)
	{
		this.activity = activity;
		this.alertBuilder = alertBuilder;
	}

	public void onClick(View view) {
		if(!activity.mobileCheckBox.isChecked()) {
			alertBuilder.setMessage(ResourceIds2.mobileConfirmationRequired);
			alertBuilder.show();
			activity.mobileCheckBox.requestFocus(0);
		} else {
			activity.progressDialog.show();
			// Built here on the UI thread, so its handleMessage runs there and may update views.
			// It is also what dismisses the progress dialog shown above.
			PaymentResponseHandler paymentResponseHandler = new PaymentResponseHandler(this);
			PaymentRequestThread paymentThread = new PaymentRequestThread(this, paymentResponseHandler);
			paymentThread.start();
		}
	}
}
