/*
 * Handles the button that submits the payment from the confirm screen. It checks connectivity and
 * the PIN fields, then copies the PINs into the shared activity. It then shows the activity's
 * progress dialog and starts an OtpThread, whose result comes back through an OtpHandler. A
 * validation failure reuses the shared dialog builder and returns before any thread starts.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

/**
 * The fields stay package-visible because OtpHandler reads them through outerScope to reset the
 * form after the request.
 */
class OtpClickListener  implements View.OnClickListener{
	AlertDialog.Builder dialogBuilder;
    kitspayutility activity;
    EditText 	otpField, emailPinField,
    			businessNumberField, referenceField, amountField;
    FrameLayout paymentFormLayout, confirmLayout;
    TextView  	companyNameView, referenceView, dracNumberView;
    
    public OtpClickListener(
    		kitspayutility parentActivity,
    		AlertDialog.Builder builder,
    		EditText 	of,
    		EditText 	epf,
    		FrameLayout pfl,
    		FrameLayout cfl,
    		EditText 	bnf,
    		EditText  	rf,
    		EditText 	af,
    		TextView  	cnv,
    		TextView  	rv,
    		TextView  	dnv
    ){
        activity = parentActivity;
        dialogBuilder = builder;
        otpField 			= of;
        emailPinField 		= epf;
        paymentFormLayout 	= pfl;
        confirmLayout 		= cfl;
		businessNumberField = bnf;
        referenceField 		= rf;
        amountField 		= af;
        companyNameView 	= cnv;
		referenceView 		= rv;
		dracNumberView 		= dnv;
		
    }
    public void onClick(View v){
		 
		if (!BankActivity.isNetworkAvailable(activity))
        {	
        	dialogBuilder.setMessage(ResourceIds2.noNetwork);
			dialogBuilder.show();
			return;
        }
        // The transaction PIN is always required. On failure the stored tpin is blanked so the
        // activity holds no earlier value.
        if (otpField.getText().toString().length()==0)
		 {  
			dialogBuilder.setMessage(ResourceIds2.tpinRequired);
			dialogBuilder.show();
			otpField.requestFocus();
			 activity.tpin ="";
			return;
		 }
	    // The email PIN is checked only when otpRequired is set. PaymentHandler sets it when the
	    // preview reply reports an SMS or email code.
	    if (activity.otpRequired && emailPinField.getText().toString().length()==0)
		 {  
			dialogBuilder.setMessage(ResourceIds2.emailPinRequired);
			dialogBuilder.show();
			emailPinField.requestFocus();
			activity.emailPin ="";
			return;
		 }
	  
	    activity.progressDialog.show();
		 activity.tpin = otpField.getText().toString(); 
	     // This is copied even when it was not required, so the pay request may carry an empty
	     // email PIN.
	     activity.emailPin = emailPinField.getText().toString();
	 
		// The handler is built here on the click (UI) thread, so handleMessage runs there once the
		// worker posts its message.
		OtpHandler handler = new OtpHandler(OtpClickListener.this);
		new OtpThread(OtpClickListener.this,handler).start();
    }
}
