/*
 * Checks the two PIN fields on the payment screen. Once both hold text, it shows the progress
 * dialog and starts a background payment request.
 */
package com.torletec;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import app.resources.StringIds;

class PayClickListener implements View.OnClickListener{

	final TigoService service;
	final AlertDialog.Builder dialog;
	final AlertDialog.Builder finishBuilder;

	PayClickListener(TigoService service, AlertDialog.Builder dialog, AlertDialog.Builder finishBuilder) {
		this.service = service;
		this.dialog = dialog;
		this.finishBuilder = finishBuilder;
	}

	@Override
	public void onClick(View v) {
		// Only the first empty field is reported, transaction PIN before email PIN, and whitespace
		// counts as text.
		if (TextUtils.isEmpty(service.tpinInput.getText().toString())){
			dialog.setMessage(StringIds.tpinRequired);
			dialog.show();
		}
		else if (TextUtils.isEmpty(service.emailPinInput.getText().toString())){
			dialog.setMessage(StringIds.emailPinRequired);
			dialog.show();
		}
		else{
			service.progressDialog.show();

			// Each click builds a new handler and thread. The handler is created here on the UI
			// thread, so the result comes back to the UI thread.
			PayHandler h = new PayHandler(PayClickListener.this);
			PayThread t = new PayThread(PayClickListener.this, h);
			t.start();
		}		
	}
}
