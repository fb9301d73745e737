/*
 * Validates the school-fee form and, when every check passes, starts the OTP request in the
 * background. The checks run in a fixed order: institution, debit account, registration number,
 * date, amount. The first failure shows a dialog, focuses its field, clears the matching screen
 * field and returns. The selected values are copied into fields of the screen for the request
 * thread to read, and an OtpRequestHandler built on this listener receives the result.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class SchoolFeeOtpRequestClickListener implements View.OnClickListener
  {
	  final schoolfeecollection screen;
	  final EditText pinField;
	  final EditText otpFieldCopy;
	  final TableLayout otpLayout;
	  final FrameLayout formLayout;
	  final FrameLayout confirmLayout;
	  
	  final Spinner debitAccountSpinner;
	  final Spinner institutionSpinner;
	  final EditText registrationField;
	  final EditText amountField;
    
	  final TextView debitAccountView;
	  final TextView institutionView;
	  final TextView paymentDateView;
	  final TextView registrationNoView;
	  final TextView amountView;
	  final TextView statusRef;
	  final TextView otpSentView;
	  final AlertDialog.Builder dialogBuilder;
	  


	  /**
	   * Parameter order matters: the second argument becomes institutionSpinner and the fourth
	   * becomes debitAccountSpinner.
	   */
	  SchoolFeeOtpRequestClickListener(schoolfeecollection screen, Spinner spinnerInst, AlertDialog.Builder dialogBuilder, Spinner spinnerInns, EditText regField, EditText amtField,  
		  
		  FrameLayout formLayout, FrameLayout confirmLayout, TextView statusRef, TextView debitAccountView, 
		  TextView institutionView, TextView paymentDateView, TextView registrationNoView, 
		  TextView amountView,  EditText otpFieldCopy, EditText pinField, TableLayout otpLayout, TextView otpSentView)
	  {
		  this.screen = screen;
		  this.institutionSpinner = spinnerInst;
		  this.dialogBuilder = dialogBuilder;
		  this.debitAccountSpinner = spinnerInns;
		  this.registrationField = regField;
		  this.amountField = amtField;
		  
		  this.formLayout = formLayout;
		  this.confirmLayout = confirmLayout;
		  this.statusRef = statusRef;
		  this.debitAccountView = debitAccountView;
		  this.institutionView = institutionView;
		  this.paymentDateView = paymentDateView;
		  this.registrationNoView = registrationNoView;
		  
		  this.amountView = amountView;
		  this.otpFieldCopy = otpFieldCopy;
		  this.pinField = pinField;
		  this.otpLayout = otpLayout;
		  this.otpSentView = otpSentView;
	  }

      public void onClick(View v)
      {
    	  // A spinner still showing the select prompt counts as no choice, and the comparison
    	  // ignores case. getSelectedItem returns null when the spinner has no items, and toString
    	  // would then throw.
    	  if (institutionSpinner.getSelectedItem().toString().equalsIgnoreCase(this.screen.getResources().getString(ResourceIds2.selectPrompt))) {
        	  dialogBuilder.setMessage(ResourceIds2.selectInstitution);	 
        	  dialogBuilder.show();
            				
              this.institutionSpinner.requestFocus(0);
                    		          
              this.screen.selectedInstitution = "";
              this.screen.institutionCode = "";
              
              return;
    		   
    	  }
    	  
    	  if (debitAccountSpinner.getSelectedItem().toString().equalsIgnoreCase(this.screen.getResources().getString(ResourceIds2.selectPrompt))) {
        	  dialogBuilder.setMessage(ResourceIds2.selectDebitAccount);	 
        	  dialogBuilder.show();
            				
              this.debitAccountSpinner.requestFocus(0);
   		      this.screen.debitAccount = "";
              return;
    		   
    	  }
    	  
    	  // debitAccount and selectedInstallment both get the same spinner text.
    	  this.screen.debitAccount = this.debitAccountSpinner.getSelectedItem().toString();
      
    	  this.screen.selectedInstallment = this.debitAccountSpinner.getSelectedItem().toString();
   	      this.screen.selectedInstitution =  this.institutionSpinner.getSelectedItem().toString();
   	      
   	      // institutionDetails holds caret-separated entries at the same positions as the
   	      // spinner's items. The caret is escaped because split takes a regex, in which a bare ^
   	      // is an anchor. For an entry A^B^C, the code is A, the credit account is B and the
   	      // currency is C. An entry with fewer than three parts throws
   	      // ArrayIndexOutOfBoundsException.
   	      this.screen.institutionCode = 
   	    		BankActivity.institutionDetails.get(
   	    				this.institutionSpinner.getSelectedItemPosition()).split("\\" + "^")[0];
            	
   	   this.screen.creditAccount = 
 	  BankActivity.institutionDetails.get(this.institutionSpinner.getSelectedItemPosition()).split("\\" + "^")[1];
       this.screen.currencyCode = 
    	BankActivity.institutionDetails.get(this.institutionSpinner.getSelectedItemPosition()).split("\\" + "^")[2];
   	   
          // operativeAccounts is indexed by the debit spinner's position, so the two must list
          // accounts in the same order.
          this.screen.installmentName = 
      BankActivity.operativeAccounts.get(
    		  this.debitAccountSpinner.getSelectedItemPosition());
	     
          
     // The selection fields above are already written before the text checks below, so they stay
     // set when a later check returns.
     if (this.registrationField.getText().toString().length() == 0)
     {
    	 dialogBuilder.setMessage(ResourceIds2.enterRegistrationNo);	 
    	 dialogBuilder.show();
            				
              this.registrationField.requestFocus();
              this.screen.registrationNo = "";
              return;
          }
	     
          if (this.screen.dateField.getText().toString().length() == 0)
          {
        	  dialogBuilder.setMessage(ResourceIds2.enterDate);	 
        	  dialogBuilder.show();
            				
              this.screen.dateField.requestFocus();
              this.screen.paymentDate = "";
              return;
          }
          
          if (this.amountField.getText().toString().length() == 0)
          {
        	  dialogBuilder.setMessage(ResourceIds2.enterAmount);	 
        	  dialogBuilder.show();
                            				
              this.amountField.requestFocus();
              this.screen.amount = "";
              
              return;
          }
		          
          // The three text values are stored only once all checks pass. A failing check only
          // blanks its own field.
          this.screen.registrationNo = this.registrationField.getText().toString();
          this.screen.paymentDate = this.screen.dateField.getText().toString();
          this.screen.amount = this.amountField.getText().toString();
           
          this.screen.progressDialog.show();
          
          OtpRequestHandler handler = new OtpRequestHandler(this);
          new SchoolFeeOtpRequestThread(this, handler).start();

      }
  }
