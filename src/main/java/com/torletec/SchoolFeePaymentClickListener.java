/*
 * Handles the school-fee payment button. It requires an OTP only when screen.otpRequired is set,
 * then a PIN, then network availability, and shows the dialog and returns at the first failure.
 * When all checks pass, it shows the progress dialog and starts SchoolFeePaymentThread with a
 * SchoolFeePaymentHandler built on this listener.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class SchoolFeePaymentClickListener implements View.OnClickListener
{
  final schoolfeecollection screen;
  final FrameLayout confirmLayout;
  final EditText pinField;
  final EditText otpField;
  final FrameLayout formLayout;
  final TextView statusView;
  final AlertDialog.Builder dialogBuilder;

  SchoolFeePaymentClickListener(schoolfeecollection screen, EditText otpField,  
		  AlertDialog.Builder dialogBuilder, EditText pinField,  FrameLayout formLayout, FrameLayout confirmLayout, 
		  
		  TextView statusView)
  {
    this.screen = screen;
    this.otpField = otpField;
    this.dialogBuilder = dialogBuilder;
    this.pinField = pinField;
    this.formLayout = formLayout;
    this.confirmLayout = confirmLayout;
    this.statusView = statusView;
    }

    public void onClick(View v)
    {
      // The single & evaluates both sides, but with plain booleans the result is the same as with
      // &&. The OTP is demanded only when otpRequired is true and the field is empty.
      if (screen.otpRequired & (this.otpField.getText().toString().length() == 0))
    	  {
        dialogBuilder.setMessage(ResourceIds2.enterOtp);    	
        dialogBuilder.show();
        this.otpField.requestFocus();
        return;
      }

    if (this.pinField.getText().toString().length() == 0)
    {
      dialogBuilder.setMessage(ResourceIds2.enterPin);	 
      dialogBuilder.show();
      this.pinField.requestFocus();
      return;
    }

    if (!BankActivity.isNetworkAvailable(this.screen.getParent())) {
    	dialogBuilder.setMessage(ResourceIds2.noNetwork);	 
    	dialogBuilder.show();
      return;
    }
   
    this.screen.progressDialog.show();
        
    SchoolFeePaymentHandler handler = new SchoolFeePaymentHandler(this);
    new SchoolFeePaymentThread(this, handler).start();
    
      
  }
}
