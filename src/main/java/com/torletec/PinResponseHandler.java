/*
 * Runs on the UI thread once PinRequestThread signals and dismisses the progress dialog. It shows
 * statusMessage in finishBuilder's dialog, which closes the activity, when RESULTCODE is 0, and in
 * the dismissible alert otherwise.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class PinResponseHandler extends Handler {
	final PinValidationListener listener;
	PinResponseHandler(PinValidationListener pinValidationListener)
	{
		this.listener = pinValidationListener;
	}
	
	public void handleMessage(Message msg) {
		listener.activity.progressDialog.dismiss();
		String rsltcd = BankActivity.parseTagValueChecked(listener.activity.responseXml,"RESULTCODE");
		if(rsltcd.equals("0"))
		{
			listener.finishBuilder.setMessage(listener.activity.statusMessage);
			listener.finishBuilder.show();
		}else{
			listener.alertBuilder.setMessage(listener.activity.statusMessage);
			listener.alertBuilder.show();
		}
	}
};
