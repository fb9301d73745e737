/*
 * Validates the account number when its field loses focus: it shows the screen's progress dialog
 * and starts a worker thread. That thread's result arrives on a main-thread handler, which fills
 * the name view or shows the dialog builder.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

class AccountValidationFocusListener implements View.OnFocusChangeListener {
	
	final standinstruct screen;
	final AlertDialog.Builder dialogBuilder;
	final TextView accountNameView;
	
	AccountValidationFocusListener(standinstruct screen, AlertDialog.Builder dialogBuilder, TextView accountNameView) {
		this.screen = screen;
		this.dialogBuilder = dialogBuilder;
		this.accountNameView = accountNameView;
	}
	
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus does nothing, so validation runs only when the user leaves the field.
		if(hasFocus) return;
		
		ValidationResultHandler resultHandler = new ValidationResultHandler(this);
		screen.progressDialog.show();
		new AccountValidationThread(this, resultHandler).start();
	}
}
