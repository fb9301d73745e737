/*
 * Runs on the UI thread after PaymentRequestThread signals. It dismisses the progress dialog, then
 * on RESULTCODE 0 shows the success panel and keeps the returned SCROLLID for the final PIN
 * request. For any other code it shows statusMessage in the alert.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PaymentResponseHandler extends Handler {
	final ConfirmPaymentListener listener;
	PaymentResponseHandler(ConfirmPaymentListener listener)
	{
		this.listener = listener;
	}
	public void handleMessage(Message msg) {
		listener.activity.progressDialog.dismiss();
		String rsltcd = BankActivity.parseTagValueChecked(listener.activity.responseXml,"RESULTCODE");
		if(rsltcd.equals("0"))
		{
			listener.activity.scrollMain.setVisibility(View.GONE);
			listener.activity.scrollPreview.setVisibility(View.GONE);
			listener.activity.successLayout.setVisibility(View.VISIBLE);
			listener.activity.scrollForm.setVisibility(View.GONE);
			listener.activity.scrollId = BankActivity.parseTagValueChecked(listener.activity.responseXml,"SCROLLID");
		}else{
			listener.alertBuilder.setMessage(listener.activity.statusMessage);
			listener.alertBuilder.show();
		}
	}
};
