/*
 * Receives the pay-to-card preview result on the UI side. On failure it keeps the preview panel
 * and shows errorMessage. On success it fills the confirm panel from the activity's stored inputs
 * and clears and focuses the TPIN field. It then decides from the delivery flags whether the OTP
 * table is shown and whether PayToCardConfirmClickListener will require an email PIN.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class PayToCardPreviewHandler extends Handler {

	final PayToCardPreviewClickListener clickListener;
	
	PayToCardPreviewHandler(final PayToCardPreviewClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void handleMessage(Message msg) {

		clickListener.activity.progressDialog.dismiss();
		
		if(clickListener.activity.errorMessage.length() > 0) {
			clickListener.previewPanel.setVisibility(View.VISIBLE);
			clickListener.confirmPanel.setVisibility(View.GONE);
			clickListener.dialogBuilder.setMessage(clickListener.activity.errorMessage);							
			clickListener.dialogBuilder.show();
			return;
		}
		
		// Preview OK, show confirm panel
		
		clickListener.activity.cardView.setText("");
		clickListener.activity.toggleTableVisibility(clickListener.activity.cardView, clickListener.activity.table);
		clickListener.previewPanel.setVisibility(View.GONE);
    	clickListener.confirmPanel.setVisibility(View.VISIBLE);
    	clickListener.dracNoView.setText(clickListener.activity.dracNo);					    	
    	clickListener.cardNumberView.setText(clickListener.activity.cardNumber);
    	clickListener.amountView.setText(clickListener.activity.amount);
    	clickListener.activity.tpinField.setText("");
    	clickListener.activity.tpinField.requestFocus(0);				    	
		
		// Each flag counts as sent only when it equals 1, ignoring case. For example, smsSent 1
		// and emailSent 0 gives the toast "** OTP Sent To : - SMS ", shows previewTable and sets
		// otpRequired true.
		if(clickListener.activity.smsSent.equalsIgnoreCase("1") || clickListener.activity.emailSent.equalsIgnoreCase("1")) {
			// OTP sent
			String info = "** OTP Sent To : ";
			if(clickListener.activity.smsSent.equalsIgnoreCase("1")) {
				info = info + "- SMS ";
			}
			if(clickListener.activity.emailSent.equalsIgnoreCase("1")) {
				info = info + " " + "- Email" ;
			}
			Toast.makeText(clickListener.activity, info, Toast.LENGTH_SHORT).show();
			clickListener.previewTable.setVisibility(View.VISIBLE);
			clickListener.activity.otpRequired = true;
		} else {
			clickListener.previewTable.setVisibility(View.GONE);
			clickListener.activity.otpRequired = false;
		}
	}
}
