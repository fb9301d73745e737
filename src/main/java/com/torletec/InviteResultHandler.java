/*
 * For every message, whatever its content, dismisses the owner's progress dialog, shows
 * owner.statusMessage in the status view and clears both input fields, on the thread whose looper
 * it was created on.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class InviteResultHandler extends Handler {

	final InviteSubmitListener listener;

	InviteResultHandler(InviteSubmitListener submit) {
		this.listener = submit;
	}

	@Override
	public void handleMessage(Message msg) {
		listener.owner.progressDialog.dismiss();
		listener.statusView.setText(listener.owner.statusMessage);
		listener.mobileField.setText("");
		listener.nameField.setText("");
	}
}
