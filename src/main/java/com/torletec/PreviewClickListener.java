/*
 * Checks the payment form before a preview: an account, a payee and an amount must be given, and
 * the first missing one is reported in the shared dialog. Otherwise it shows the progress dialog
 * and starts a background preview request.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;

import app.resources.StringIds;

class PreviewClickListener implements View.OnClickListener{

	final TigoService service;
	final AlertDialog.Builder dialog;
	PreviewClickListener(TigoService service, AlertDialog.Builder dialog) {
		this.service = service;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Position 0 is the placeholder entry at index 0 of the activity's account lists, so it
		// means no account has been chosen.
		if (service.accountSpinner.getSelectedItemPosition() == 0){
			dialog.setMessage(service.getResources().getString(StringIds.accountRequired));
			dialog.show();
		}
		else if (service.payeeInput.getText().toString().equals("")){
			dialog.setMessage(service.getResources().getString(StringIds.payeeRequired));
			dialog.show();
		}
		else if (service.amountInput.getText().toString().equals("")){
			dialog.setMessage(service.getResources().getString(StringIds.amountRequired));
			dialog.show();
		}
		else{
			service.progressDialog.show();

			PreviewHandler h = new PreviewHandler(PreviewClickListener.this);
			PreviewThread t = new PreviewThread(PreviewClickListener.this, h);
			t.start();
		}		
	}
}
