/*
 * Checks the cardless withdrawal form when it is tapped, then either requests a PIN or moves to
 * the confirmation screen. The checks run in order: an account must be chosen, then the reference,
 * mobile number and amount must be non-empty. The first failure shows a dialog, focuses its field,
 * clears the matching activity field and stops. When all checks pass, the inputs are copied into
 * the activity. Option position 1 starts CardlessSubmitThread with a SubmitResultHandler; other
 * options fill the confirmation views and swap the input layout for the confirm layout.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

class CardlessSubmitListener implements View.OnClickListener
{
	final cardless outer;
	final Spinner typeSpinner;
	final AlertDialog.Builder dialogBuilder;
	final EditText referenceInput;
	final EditText mobileInput;
	final EditText amountInput;
	final EditText emailInput;
	final Spinner optionSpinner;
	final EditText agentInput;
	final FrameLayout inputLayout;
	final FrameLayout confirmLayout;
	final TextView errorView;
	final TextView accountView;
	final TextView referenceView;
	final TextView mobileView;
	final TextView amountView;
	final TextView emailView;
	final TextView optionView;
	final TextView agentView;
	final EditText pinInput;
	
	CardlessSubmitListener(cardless outer, Spinner typeSpinner, AlertDialog.Builder dialogBuilder, EditText referenceInput, EditText mobileInput, EditText amountInput, EditText emailInput, Spinner optionSpinner, EditText agentInput, FrameLayout inputLayout, FrameLayout confirmLayout, TextView errorView, TextView accountView, TextView referenceView, TextView mobileView, TextView amountView, TextView emailView, TextView optionView, TextView agentView, EditText pinInput)
	{
		this.outer = outer;
		this.typeSpinner = typeSpinner;
		this.dialogBuilder = dialogBuilder;
		this.referenceInput = referenceInput;
		this.mobileInput = mobileInput;
		this.amountInput = amountInput;
		this.emailInput = emailInput;
		this.optionSpinner = optionSpinner;
		this.agentInput = agentInput;
		this.inputLayout = inputLayout;
		this.confirmLayout = confirmLayout;
		this.errorView = errorView;
		this.accountView = accountView;
		this.referenceView = referenceView;
		this.mobileView = mobileView;
		this.amountView = amountView;
		this.emailView = emailView;
		this.optionView = optionView;
		this.agentView = agentView;
		this.pinInput = pinInput;
	}
	
	public void onClick(View v) 
	{ 		
		//Handle account selection
		if(typeSpinner.getSelectedItem().toString().equalsIgnoreCase(outer.getResources().getString(ResourceIds2.selectPrompt)))
		{
			dialogBuilder.setMessage(ResourceIds2.msgSelectAccount);
			dialogBuilder.show();
			
			typeSpinner.requestFocus(0);
			
			outer.accountNo = "";
			
			return;
		}
					
		//Handle input values
		if(referenceInput.getText().toString().length() == 0)
		{
			dialogBuilder.setMessage(ResourceIds2.msgEnterReference);
			dialogBuilder.show();
			
			referenceInput.requestFocus();
			
			outer.reference = "";
			
			return;
		}	
		
		if(mobileInput.getText().toString().length() == 0)
		{
			dialogBuilder.setMessage(ResourceIds2.msgEnterMobileNo);
			dialogBuilder.show();
			
			mobileInput.requestFocus();
			
			outer.mobileNo= "";
			
			return;
		}	
		
		if(amountInput.getText().toString().length() == 0)
		{
			dialogBuilder.setMessage(ResourceIds2.msgEnterAmount);
			dialogBuilder.show();
			
			amountInput.requestFocus();
			
 			outer.amount = "";
			
			return;
		}	
		 
		outer.accountNo=typeSpinner.getSelectedItem().toString();
		// The currency is looked up by the same position as the spinner item, so
		// operativeCurrencies must line up with the spinner entries one for one; position 2 reads
		// operativeCurrencies.get(2).
		outer.currencyCode = BankActivity.operativeCurrencies.get(typeSpinner.getSelectedItemPosition()); 
		
		outer.reference = referenceInput.getText().toString();
		outer.mobileNo = mobileInput.getText().toString();
		outer.amount = amountInput.getText().toString();
		// The email is not checked, so it may be empty.
		outer.email=emailInput.getText().toString();
		
		// The agent id is read only for option positions above 1; positions 0 and 1 store "0". For
		// example, position 2 uses the agent input text.
		if (optionSpinner.getSelectedItemPosition()>1)
		{
			outer.agentId=agentInput.getText().toString();
		}
		else
		{
			outer.agentId="0";
		}

		// Position 1 requests a PIN and returns before the confirmation views are filled; the
		// result handler deals with what follows.
		if (optionSpinner.getSelectedItemPosition()==1)
		{
			//Request PIN generation
			outer.progressDialog.show();
	   	      	
			//Create handler
	        SubmitResultHandler resultHandler = new SubmitResultHandler(this);
	        //Create thread
	        CardlessSubmitThread smsSendThread = new CardlessSubmitThread(this,resultHandler);
	        //Start thread
	       	smsSendThread.start();
	       	
	       	return;
		}
		
		//Other options go straight to the confirmation screen
		accountView.setText(outer.accountNo);
		referenceView.setText(outer.reference);
		mobileView.setText(outer.mobileNo);
		amountView.setText(outer.amount);
		emailView.setText(outer.email);
		// optionName is not set in this method, so this shows whatever value the activity already
		// holds.
		optionView.setText(outer.optionName);
		agentView.setText(outer.agentId);
		
		inputLayout.setVisibility(View.GONE);
		
		confirmLayout.setVisibility(View.VISIBLE);
		
		// Focus moves to the PIN input so the confirmation screen is ready for the PIN.
		pinInput.requestFocus(0);
	}	 
}
