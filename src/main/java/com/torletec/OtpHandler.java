/*
 * Receives the worker's single completion message on the UI thread and dismisses the progress
 * dialog. It decides the outcome only from activity.errorMessage: non-empty means failure and is
 * shown as is, empty means success. Both branches return to the payment form and blank every input
 * and confirm field, so the next payment starts again from the first step.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.resources.ResourceIds2;

class OtpHandler extends Handler {
	OtpClickListener outerScope;

	OtpHandler(OtpClickListener outerScope){
		this.outerScope = outerScope;
	}
	
	public void handleMessage(Message msg) {
	    outerScope.activity.progressDialog.dismiss();
		// OtpThread leaves errorMessage blank only for RESULTCODE "0". Any text here (server
		// description, error-page notice or request failure) is treated as a failure.
		if (outerScope.activity.errorMessage.length()>0)
			{
				outerScope.paymentFormLayout.setVisibility(View.VISIBLE);
				outerScope.confirmLayout.setVisibility(View.GONE);
				 outerScope.activity.companySpinner.setSelection(0);
		    	 outerScope.businessNumberField.setText("");
		    	 outerScope.referenceField.setText("");
		    	 outerScope.activity.accountSpinner.setSelection(0);
		    	 outerScope.amountField.setText("");
		    	 outerScope.companyNameView.setText("");
		    	 outerScope.referenceView.setText("");
		    	 outerScope.dracNumberView.setText("");
		    	 outerScope.otpField.setText("");
		    	 outerScope.emailPinField.setText("");
		    	 outerScope.dialogBuilder.setMessage(outerScope.activity.errorMessage);
				outerScope.dialogBuilder.show();
				return;
			} 
			//Success
			outerScope.paymentFormLayout.setVisibility(View.VISIBLE);
			outerScope.confirmLayout.setVisibility(View.GONE);
			 outerScope.activity.companySpinner.setSelection(0);
	    	 outerScope.businessNumberField.setText("");
	    	 outerScope.referenceField.setText("");
	    	 outerScope.activity.accountSpinner.setSelection(0);
	    	 outerScope.amountField.setText("");
	    	 outerScope.companyNameView.setText("");
	    	 outerScope.referenceView.setText("");
	    	 outerScope.dracNumberView.setText("");
	    	 outerScope.otpField.setText("");
	    	 outerScope.emailPinField.setText("");
	    	 // errorMessage is reused to hold the success text: the localized success string, a
	    	 // space, then scrollId. It is therefore non-empty after a successful payment.
	    	 outerScope.activity.errorMessage = outerScope.activity.getResources().getString(ResourceIds2.paymentSuccess) + " " + outerScope.activity.scrollId;
	    	 outerScope.dialogBuilder.setMessage(outerScope.activity.errorMessage);
			outerScope.dialogBuilder.show();
		}
	};
