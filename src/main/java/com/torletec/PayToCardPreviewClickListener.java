/*
 * Validates the first pay-to-card panel and starts the preview request. Checks run in order:
 * network, source account, card number, amount. The first failure shows a message, focuses the
 * control and stops. When all pass, it copies the inputs to the activity, blanks the PINs,
 * delivery flags, scrollId and otpRequired, shows the progress dialog and starts
 * PreviewRequestThread with a PayToCardPreviewHandler bound to this listener.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import resources.StringIds;

class PayToCardPreviewClickListener implements View.OnClickListener {
	
	final kitspaytocard activity;
	final AlertDialog.Builder dialogBuilder;	
	final FrameLayout previewPanel;
	final FrameLayout confirmPanel;
	final TextView dracNoView;
	final TextView cardNumberView;
	final TextView amountView;
	final TableLayout previewTable;

	PayToCardPreviewClickListener(final kitspaytocard activity,
			             final AlertDialog.Builder dialogBuilder,
			             final FrameLayout previewPanel,
			             final FrameLayout confirmPanel,
			             final TextView dracNoView,
			             final TextView cardNumberView,
			             final TextView amountView,
			             final TableLayout previewTable
	) {
		this.activity = activity;
		this.dialogBuilder = dialogBuilder;
		this.previewPanel = previewPanel;
		this.confirmPanel = confirmPanel;
		this.dracNoView = dracNoView;
		this.cardNumberView = cardNumberView;
		this.amountView = amountView;
		this.previewTable=previewTable;
	}

	public void onClick(View v) {
		
		if(!BankActivity.isNetworkAvailable(activity)) {
			dialogBuilder.setMessage(StringIds.noNetwork);							
			dialogBuilder.show();
			return;			
		}

		// An account spinner whose shown text equals the select-account prompt, ignoring case,
		// counts as no choice.
		if(activity.accountSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(StringIds.selectAccountItem))) {
			dialogBuilder.setMessage(StringIds.selectAccountMessage);
			dialogBuilder.show();
			activity.accountSpinner.requestFocus(0);
			return;
		}

		if(activity.cardNumberField.getText().toString().length() == 0) {
			dialogBuilder.setMessage(StringIds.enterCardNumber);
			dialogBuilder.show();
			activity.cardNumberField.requestFocus();
			activity.cardNumber = "";
			return;
		}
		
		if(activity.amountField.getText().toString().length() == 0) {
			dialogBuilder.setMessage(StringIds.enterAmount);
			dialogBuilder.show();
			activity.amountField.requestFocus();
			activity.amount = "";
			return;
		}
		
		activity.dracNo = activity.accountSpinner.getSelectedItem().toString();
		activity.cardNumber = activity.cardNumberField.getText().toString();
		activity.amount = activity.amountField.getText().toString();
		// Because smsSent and emailSent are blanked here, PayToCardPreviewHandler treats the OTP
		// as not sent and leaves otpRequired false unless this request sets them to 1.
		activity.tpin = "";
		activity.emailPin = "";
		activity.emailSent = "";
		activity.smsSent = "";
		activity.scrollId = "";
		activity.otpRequired = false;
						
		activity.progressDialog.show();
		// Send the request on a background thread; the handler processes the result
		final Handler h = new PayToCardPreviewHandler(this);
		Thread logRequestThread = new PreviewRequestThread(this, h);
		logRequestThread.start();
		
	}

}
