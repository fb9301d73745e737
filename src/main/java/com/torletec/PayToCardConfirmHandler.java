/*
 * Turns the finished pay-to-card confirmation into UI on the thread that created it. On both
 * outcomes it dismisses the progress dialog, switches back to the preview panel, and clears the
 * account, card, amount and PIN inputs and the confirm-panel labels. It then shows the stored
 * error text when errorMessage is non-empty, otherwise a success notice.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import resources.StringIds;

class PayToCardConfirmHandler extends Handler {

	final PayToCardConfirmClickListener clickListener;	
	
	PayToCardConfirmHandler(final PayToCardConfirmClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void handleMessage(Message msg) {

		clickListener.activity.progressDialog.dismiss();

		// Process confirm response
		
		if(clickListener.activity.errorMessage.length() > 0) {
			// Reached when errorMessage, written by PayToCardConfirmRequestThread before it posts,
			// is non-empty. The inputs are cleared on failure too, so the payment is entered again
			// from the start.
			clickListener.previewPanel.setVisibility(View.VISIBLE);
			clickListener.confirmPanel.setVisibility(View.GONE);
			clickListener.activity.accountSpinner.setSelection(0);					
			clickListener.activity.cardNumberField.setText("");
			clickListener.activity.amountField.setText("");
			clickListener.dracNoView.setText("");					    	
			clickListener.cardNumberView.setText("");
			clickListener.amountView.setText("");
			clickListener.activity.tpinField.setText("");
			clickListener.activity.emailPinField.setText("");
			clickListener.dialogBuilder.setMessage(clickListener.activity.errorMessage);							
			clickListener.dialogBuilder.show();
			return;
		}
	
		
		clickListener.previewPanel.setVisibility(View.VISIBLE);
		clickListener.confirmPanel.setVisibility(View.GONE);
		clickListener.activity.accountSpinner.setSelection(0);					
		clickListener.activity.cardNumberField.setText("");
		clickListener.activity.amountField.setText("");
		clickListener.dracNoView.setText("");					    	
		clickListener.cardNumberView.setText("");
		clickListener.amountView.setText("");
		clickListener.activity.tpinField.setText("");
		clickListener.activity.emailPinField.setText("");

		
		// errorMessage is reused to hold the notice: the success string, a space and the
		// activity's scrollId. For example, scrollId 42 gives the string followed by " 42", while
		// an empty scrollId leaves a trailing space.
		clickListener.activity.errorMessage = clickListener.activity.getResources().getString(StringIds.paymentSuccessful) + " " + clickListener.activity.scrollId;
		clickListener.dialogBuilder.setMessage(clickListener.activity.errorMessage);							
		clickListener.dialogBuilder.show();		
	}
	
}
