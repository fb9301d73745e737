/*
 * Updates the school-fee screen after an OTP request finishes, on the thread that owns this
 * Handler. Every state it touches is reached through the click listener: the screen's shared
 * fields and the form, confirmation and OTP views. On failure it clears the screen's request
 * values, keeps the form visible and shows the status text. On success it copies the entered
 * values into the confirmation labels, clears the inputs and shows the OTP row only when an SMS or
 * email flag is "1". It then resets the success flag.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class OtpRequestHandler extends Handler
  {
    /**
     * Gives access to both the activity holding the shared request state and the views this
     * handler changes. The handler keeps no state of its own.
     */
    final SchoolFeeOtpRequestClickListener listener;

    OtpRequestHandler(SchoolFeeOtpRequestClickListener listener)
    {
      this.listener = listener;
    }
    
    public void handleMessage(Message message)
    {
      // Dismisses the progress dialog before branching, so it closes on both the failure path and
      // the success path.
      this.listener.screen.progressDialog.dismiss();
      
      if (!this.listener.screen.success)
      {

        this.listener.formLayout.setVisibility(View.VISIBLE);
        this.listener.confirmLayout.setVisibility(View.GONE);

        // Resets the request values to empty strings, not null, so the next submission starts
        // without values left over from this attempt.
        this.listener.screen.debitAccount = "";                    	 
        this.listener.screen.selectedInstallment = "";            
        this.listener.screen.selectedInstitution = "";
        this.listener.screen.institutionCode = "";
       
        this.listener.screen.creditAccount = "";
        this.listener.screen.currencyCode = "";
        this.listener.screen.installmentName = "";
 
        this.listener.screen.emailSent = ""; this.listener.screen.smsSent = "";
        this.listener.screen.scrollId = "";
                
        this.listener.screen.registrationNo = ""; this.listener.screen.paymentDate = ""; 
        this.listener.screen.amount = "";
        
        this.listener.screen.otpRequired = false;
        
        // Shows whatever status text the screen holds. On success this label is cleared instead.
        this.listener.statusRef.setText(this.listener.screen.statusMessage);
        
        return;
      }
        
        // Copies the values into the read-only confirmation labels before the entry widgets below
        // are cleared.
        this.listener.debitAccountView.setText(this.listener.screen.debitAccount);
        this.listener.institutionView.setText(this.listener.screen.selectedInstitution);
        this.listener.paymentDateView.setText(this.listener.screen.paymentDate);
        this.listener.registrationNoView.setText(this.listener.screen.registrationNo);
        this.listener.amountView.setText(this.listener.screen.amount);
       
        this.listener.registrationField.setText("");
        this.listener.screen.dateField.setText("");
        this.listener.amountField.setText("");     
       
        this.listener.debitAccountSpinner.setSelection(0);
        this.listener.institutionSpinner.setSelection(0);
        this.listener.formLayout.setVisibility(View.GONE);
        this.listener.confirmLayout.setVisibility(View.VISIBLE);
        
        this.listener.otpFieldCopy.setText("");  
        this.listener.pinField.setText("");  
        
        this.listener.statusRef.setText("");
        
        // Only a flag equal to "1", ignoring case, counts as sent. Empty strings, such as those
        // left by a reset, hide the OTP row.
        if ((!this.listener.screen.smsSent.equalsIgnoreCase("1"))
        && (!this.listener.screen.emailSent.equalsIgnoreCase("1"))) {
        	 
           this.listener.otpLayout.setVisibility(View.GONE);
           this.listener.screen.otpRequired = false;
        	this.listener.otpSentView.setText("");
           
        }
        else {
        // For example, smsSent "1" and emailSent "0" give "** OTP Sent To :  - SMS ". With both
        // flags set, " - Email" is added as well.
        String msg = "** OTP Sent To :  ";
        
        if (this.listener.screen.smsSent.equalsIgnoreCase("1"))
        	msg = msg + "- SMS ";
        
        if (this.listener.screen.emailSent.equalsIgnoreCase("1"))
        	msg = msg + " - Email";
        
        Toast.makeText(this.listener.screen, msg,  Toast.LENGTH_SHORT).show();

        this.listener.otpLayout.setVisibility(View.VISIBLE);

	    this.listener.screen.otpRequired = true;
        
        this.listener.otpSentView.setText(msg);
        }
                
      // Clearing the flag means a later message is treated as a failure unless success is set to
      // true again before that message is sent.
      this.listener.screen.success = false;
        
    }
  }
