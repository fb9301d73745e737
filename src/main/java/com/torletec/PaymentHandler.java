/*
 * Handles the reply to the first payment step on the UI thread. On failure it keeps the payment
 * form and shows the error. On success it switches to the confirm layout, filled from the
 * activity's fields. It shows the OTP table only if the server reported an SMS or email code, and
 * records that choice in otpRequired, which OtpClickListener checks later.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class PaymentHandler extends Handler {
	PayUtilityPaymentClickListener outerScope;

	PaymentHandler(PayUtilityPaymentClickListener outerScope){
		this.outerScope = outerScope;
	}
	
   public void handleMessage(Message msg) {
    	outerScope.activity.progressDialog.dismiss();
    	// A non-empty errorMessage means the first step failed, so the confirm layout stays hidden
    	// and the entered values are kept.
    	if (outerScope.activity.errorMessage.length()>0)
    	{
    		outerScope.paymentFormLayout.setVisibility(View.VISIBLE);
    		outerScope.confirmLayout.setVisibility(View.GONE);
    		outerScope.dialogBuilder.setMessage(outerScope.activity.errorMessage);
    		outerScope.dialogBuilder.show();
    		return;
    	} 
    	outerScope.activity.messageText.setText("");
	   	outerScope.activity.toggleTableVisibility(outerScope.activity.messageText,outerScope.activity.resultTable);
    	 
    	outerScope.paymentFormLayout.setVisibility(View.GONE);
    	outerScope.confirmLayout.setVisibility(View.VISIBLE);
    	outerScope.companyNameView.setText(outerScope.activity.companyName);
    	outerScope.referenceView.setText(outerScope.activity.reference);
    	outerScope.dracNumberView.setText(outerScope.activity.dracNumber);
    	outerScope.amountView.setText(outerScope.activity.amount);
    	outerScope.otpField.setText("");
    	outerScope.otpField.requestFocus(0);
    	// The flags are compared to "1" ignoring case. For example, smsSent "1" and emailSent "1"
    	// build the toast "** OTP Sent To : - SMS  - Email".
    	if (outerScope.activity.smsSent.equalsIgnoreCase("1") || outerScope.activity.emailSent.equalsIgnoreCase("1"))
    	{
    		String message = "** OTP Sent To : ";
    		if (outerScope.activity.smsSent.equalsIgnoreCase("1")) message = message + "- SMS ";
    		if (outerScope.activity.emailSent.equalsIgnoreCase("1")) message = message + " - Email";
    		Toast.makeText(outerScope.activity, message, Toast.LENGTH_SHORT).show();
    		outerScope.otpTable.setVisibility(View.VISIBLE);
    		outerScope.activity.otpRequired=true;
    	}
    	else
    	{
    		outerScope.otpTable.setVisibility(View.GONE);
    		// With neither flag set, the email PIN is not checked when the payment is submitted.
    		outerScope.activity.otpRequired=false;
    	}
    }
};
