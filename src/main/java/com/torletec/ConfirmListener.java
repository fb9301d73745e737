/*
 * Handles the confirm button of step two. It checks for a network, a non-empty PIN and, when
 * outer.otpRequired is set, a non-empty OTP field. It then copies both inputs into the cardless
 * activity and starts a ConfirmThread so the request runs off the click thread. Each failed check
 * shows its message through the shared dialog builder and returns before anything is sent.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

/**
 * Keeps the step-two views so that ConfirmThread can reach them through this listener; it reads
 * optionSpinner from here.
 */
class ConfirmListener implements View.OnClickListener
{
	final cardless outer;
	final AlertDialog.Builder dialogBuilder;
	final EditText pinInput;
	final EditText emailPinInput;
	final FrameLayout inputLayout;
	final FrameLayout confirmLayout;
	final TextView errorView;
	final Spinner optionSpinner;
	
	
	ConfirmListener(cardless outer, AlertDialog.Builder dialogBuilder, EditText pinInput, EditText emailPinInput, FrameLayout inputLayout, FrameLayout confirmLayout, TextView errorView,Spinner optionSpinner)
	{
		this.outer = outer;
		this.dialogBuilder = dialogBuilder;
		this.pinInput = pinInput;
		this.emailPinInput = emailPinInput;
		this.inputLayout = inputLayout;
		this.confirmLayout = confirmLayout;
		this.errorView = errorView;
		this.optionSpinner = optionSpinner;
	}
	
	public void onClick(View v) 
	{ 
		// The network is checked first, so with no network the user sees that message even when
		// the PIN is empty.
		if( !BankActivity.isNetworkAvailable(outer) )
		{					
			dialogBuilder.setMessage(ResourceIds2.msgNoNetwork);
			dialogBuilder.show();
			
			return;
		}
					
		//PIN must be selected
		if(pinInput.getText().toString().length() == 0)
		{
			dialogBuilder.setMessage(ResourceIds2.msgEnterPin);
			dialogBuilder.show();	    
			
			pinInput.requestFocus();
			
			// Clearing outer.pin keeps a PIN from an earlier attempt from staying in the shared
			// state.
			outer.pin = "";
			
			return;
		}
		
		// otpRequired is set by SubmitResultHandler when the submit step reports that an SMS or
		// email OTP was sent.
		if(outer.otpRequired==true)
		{					
			//Check input values			
			if(emailPinInput.getText().toString().length() == 0)
			{								
				dialogBuilder.setMessage(ResourceIds2.msgEnterOtp);
				dialogBuilder.show();	    
				
				emailPinInput.requestFocus();
				
				outer.emailPin = "";
				
				return;
			}    
		}
		
		outer.pin=pinInput.getText().toString();			
		// The OTP text is copied even when otpRequired is false, in which case it may be empty.
		outer.emailPin=emailPinInput.getText().toString();
	      			
		//Show progress dialog
		outer.progressDialog.show();
		
		//Create handler
        CardlessConfirmResultHandler resultHandler = new CardlessConfirmResultHandler(this);
        //Create thread
        ConfirmThread smsSendThread = new ConfirmThread(this,resultHandler);
        //Start thread
       	smsSendThread.start();
	}	 
}
