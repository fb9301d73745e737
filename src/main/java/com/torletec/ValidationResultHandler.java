/*
 * Main-thread receiver for the validation thread. It closes the progress dialog, then either shows
 * the shared error message or writes the NAME tag of the upper-cased reply into the account-name
 * view.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class ValidationResultHandler extends Handler {
	
	final AccountValidationFocusListener listener;
	
	ValidationResultHandler(AccountValidationFocusListener listener) {
		super();
		this.listener = listener;
	}
	
	public void handleMessage(Message msg) {
		listener.screen.progressDialog.dismiss();
		
		if(!BankActivity.parseTagValueChecked(listener.screen.responseXml, "RESULTCODE").equals("0")) {
			listener.dialogBuilder.setMessage(listener.screen.errorMessage);
			listener.dialogBuilder.show();
			return;
		}
		listener.accountNameView.setText(BankActivity.parseTagValueChecked(listener.screen.responseXml, "NAME"));
	}
	
}
