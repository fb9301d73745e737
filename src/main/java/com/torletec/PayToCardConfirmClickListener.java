/*
 * Handles the confirm button on the second pay-to-card panel. It checks the network and the TPIN,
 * and checks the email PIN only when the preview step set otpRequired. It then stores both PINs in
 * the activity and starts PayToCardConfirmRequestThread with a PayToCardConfirmHandler. Any failed
 * check shows a dialog message, focuses the field and stops.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import resources.StringIds;

class PayToCardConfirmClickListener implements View.OnClickListener {
	
	final kitspaytocard activity;
	final AlertDialog.Builder dialogBuilder;	
	final FrameLayout previewPanel;
	final FrameLayout confirmPanel;
	final TextView dracNoView;
	final TextView cardNumberView;
	final TextView amountView;
	
	PayToCardConfirmClickListener(final kitspaytocard activity,
			             final AlertDialog.Builder dialogBuilder,
			             final FrameLayout previewPanel,
			             final FrameLayout confirmPanel,
			             final TextView dracNoView,
			             final TextView cardNumberView,
			             final TextView amountView) {
		this.activity = activity;
		this.dialogBuilder = dialogBuilder;
		this.previewPanel = previewPanel;
		this.confirmPanel = confirmPanel;
		this.dracNoView = dracNoView;
		this.cardNumberView = cardNumberView;
		this.amountView = amountView;
	}

	public void onClick(View v) {
		
		if(!BankActivity.isNetworkAvailable(activity)) {
			dialogBuilder.setMessage(StringIds.noNetwork);							
			dialogBuilder.show();
			return;			
		}
		
		if(activity.tpinField.getText().toString().length() == 0) {
			dialogBuilder.setMessage(StringIds.enterTpin);
			dialogBuilder.show();
			activity.tpinField.requestFocus();
			activity.tpin = "";
			return;
		}	
		
		// otpRequired is set by PayToCardPreviewHandler after the preview reply. When it is false,
		// an empty email PIN is accepted and stored as empty.
		if(activity.otpRequired) {
			if(activity.emailPinField.getText().toString().length() == 0) {
				dialogBuilder.setMessage(StringIds.enterEmailPin);
				dialogBuilder.show();
				activity.emailPinField.requestFocus();
				activity.emailPin = "";
				return;
			}
		}			
		
		activity.tpin = activity.tpinField.getText().toString();
		activity.emailPin = activity.emailPinField.getText().toString();		
		activity.progressDialog.show();
		// Send the request on a background thread; the handler processes the result
		final Handler h = new PayToCardConfirmHandler(this);
		Thread logRequestThread = new PayToCardConfirmRequestThread(this, h);
		logRequestThread.start();		
	}

}
