/*
 * Validates the utility payment form, copies the entries into the activity, and starts
 * PayUtilityPaymentThread with a PaymentHandler that receives its completion signal. The checks
 * run in this order: network, company, business number, reference, debit account, amount. Each
 * failure shows one dialog message, focuses the offending control, clears the matching activity
 * field and returns. Only when every check passes are the request fields set and the progress
 * dialog shown.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

/**
 * The input fields and summary views are passed in rather than looked up, so the thread and
 * handler can reach them through this listener.
 */
class PayUtilityPaymentClickListener  implements View.OnClickListener{
	AlertDialog.Builder dialogBuilder;
    kitspayutility activity;
    EditText 	businessNumberField, referenceField, amountField, otpField;
    FrameLayout paymentFormLayout, confirmLayout;
    TextView  	companyNameView, referenceView, dracNumberView,amountView;
    TableLayout otpTable;
    
    public PayUtilityPaymentClickListener(
    		kitspayutility parentActivity,
    		AlertDialog.Builder builder,
    		EditText 	bnf,
    		EditText  	rf,
    		EditText 	af,
    		FrameLayout pfl,
    		FrameLayout cfl,
    		TextView  	cnv,
    		TextView  	rv,
    		TextView  	dnv,
    		TextView  	av,
    		EditText 	of,
    		TableLayout ot
    ){
        activity = parentActivity;
        dialogBuilder = builder;
        businessNumberField = bnf;
        referenceField 		= rf;
        amountField 		= af;
        paymentFormLayout 	= pfl;
        confirmLayout 		= cfl;
		companyNameView 	= cnv;
		referenceView 		= rv;
		dracNumberView 		= dnv;
		amountView 			= av;
		otpField 			= of;
		otpTable 			= ot;
    }
    public void onClick(View v) {
		 
		if (!BankActivity.isNetworkAvailable(activity))
        {	
        	dialogBuilder.setMessage(ResourceIds2.noNetwork);
			dialogBuilder.show();
			return;
        }
        // A selection equal to the company prompt text, compared without case, counts as no
        // company chosen.
        if (activity.companySpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectCompany)))
		 {
			 dialogBuilder.setMessage(ResourceIds2.companyRequired);
			 dialogBuilder.show();
			 activity.companySpinner.requestFocus(0);
			 activity.companyName ="";
			 return;
		 } 
        if (businessNumberField.getText().toString().length()==0)
		 {  
			dialogBuilder.setMessage(ResourceIds2.businessNumberRequired);
			dialogBuilder.show();
			businessNumberField.requestFocus();
			 activity.businessNumber ="";
			return;
		 }
	    if (referenceField.getText().toString().length()==0)
		 {  
			dialogBuilder.setMessage(ResourceIds2.referenceRequired);
			dialogBuilder.show();
			referenceField.requestFocus();
			 activity.reference ="";
			return;
		 }
	    
	   
	     // The account spinner is checked against selectPrompt, which is a different resource from
	     // the company prompt above.
	     if (activity.accountSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectPrompt)))
			 {
				 dialogBuilder.setMessage(ResourceIds2.accountRequired);
				 dialogBuilder.show();
				 activity.accountSpinner.requestFocus(0);
				 activity.dracNumber ="";
				 return;
			 } 
	    if (amountField.getText().toString().length()==0)
		 {  
			dialogBuilder.setMessage(ResourceIds2.amountRequired);
			dialogBuilder.show();
			amountField.requestFocus();
			 activity.amount ="";
			return;
		 }
	   
	    // These fields are assigned only after every check passes, so a half-filled set never
	    // reaches the thread.
	    activity.companyName = activity.companySpinner.getSelectedItem().toString(); 
		// The code is read from the static BankActivity.businessCodes at the spinner's position.
		// That list must be kept in the same order as the company spinner's items, or the wrong
		// code is sent.
		activity.businessCode =BankActivity.businessCodes.get(activity.companySpinner.getSelectedItemPosition());
	    activity.businessNumber = businessNumberField.getText().toString();
		activity.reference = referenceField.getText().toString();
		activity.dracNumber = activity.accountSpinner.getSelectedItem().toString();
		activity.amount = amountField.getText().toString();
		// payeeName and the OTP-related fields are reset so only the new response's values are
		// seen. The thread sets payeeName, scrollId and the sent flags only on a zero result code.
		activity.payeeName="";
		activity.tpin="";
		activity.emailPin="";
		activity.emailSent="";
		activity.smsSent="";
		activity.scrollId="";
		activity.otpRequired=false;
		activity.progressDialog.show();
	       
		// The handler is built inside onClick, on the UI thread, so its message handling also runs
		// there.
		PaymentHandler handler = new PaymentHandler(PayUtilityPaymentClickListener.this);
		new PayUtilityPaymentThread(PayUtilityPaymentClickListener.this,handler).start();
    }
}
