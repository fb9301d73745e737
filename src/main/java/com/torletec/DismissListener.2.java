package com.torletec;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

	ResponseHandler handler;

	DismissListener(ResponseHandler handler) {
		this.handler = handler;
	}

	public void onClick(DialogInterface dialog, int which) {
		handler.listener.activity.logout();
	}
}
