/*
 * Logs out through the activity reached via the handler's listener when a dialog button is
 * clicked, whichever button it is.
 */
package com.torletec;

import android.content.DialogInterface;

class ChangePasswordDismissListener implements DialogInterface.OnClickListener {

	ChangePasswordResponseHandler handler;

	ChangePasswordDismissListener(ChangePasswordResponseHandler handler) {
		this.handler = handler;
	}

	public void onClick(DialogInterface dialog, int which) {
		handler.listener.activity.logout();
	}
}
