/*
 * Validates the repayment submission form on click. If it passes, it shows the progress dialog and
 * starts LoanRepaymentSubmitThread with a LoanRepaymentSubmitResultHandler that receives the
 * result.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class LoanRepaymentSubmitClickListener implements View.OnClickListener 
{
	final loanrepayment activity;
	final EditText editText4;
	final AlertDialog.Builder alertBox;
	final EditText editText5;
	final FrameLayout inputLayout;
	final FrameLayout statusLayout;
	final TextView textView1;
	final TextView textView2;

	LoanRepaymentSubmitClickListener(loanrepayment loanrepayment, EditText editText4, AlertDialog.Builder alertBox, EditText editText5, FrameLayout inputLayout, FrameLayout statusLayout, TextView textView1, TextView textView2) 
	{
		super();
		this.activity = loanrepayment;
		this.editText4 = editText4;
		this.alertBox = alertBox;
		this.editText5 = editText5;
		this.inputLayout = inputLayout;
		this.statusLayout = statusLayout;
		this.textView1 = textView1;
		this.textView2 = textView2;
	}

	public void onClick(View v) 
	{
		// The checks run in order and stop at the first failure: an empty editText4, then an empty
		// editText5 only when otpRequired is set, then no network.
		if(editText4.getText().toString().length()==0)
		{
			alertBox.setMessage(ResourceIds2.enterPinMessage);
			alertBox.show();
			editText4.requestFocus();
			activity.mobileNumber="";
			return;
		}
		else if((activity.otpRequired) && (editText5.getText().toString().length()==0))
		{
			alertBox.setMessage(ResourceIds2.enterOtpMessage);
			alertBox.show();
			editText5.requestFocus();
			activity.otpInput="";
			return;
		}
		else if(!BankActivity.isNetworkAvailable(activity))
		{
			alertBox.setMessage(ResourceIds2.noNetworkMessage);
			alertBox.show();
			return;
		}
		else
		{
			//SHOW PROGRESS AND SEND REQUEST IN BACKGROUND
			activity.progressDialog.show();	
			// The handler is created inside onClick, so it binds to the UI thread's Looper, where
			// its view updates must run.
			Handler resultHandler = new LoanRepaymentSubmitResultHandler(this);
			new LoanRepaymentSubmitThread(this, resultHandler).start();	
		}
	}

}
