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
	final loanrepayment this$0;
	final EditText val$editText4;
	final AlertDialog.Builder val$alertBox;
	final EditText val$editText5;
	final FrameLayout val$inputLayout;
	final FrameLayout val$statusLayout;
	final TextView val$textView1;
	final TextView val$textView2;

	LoanRepaymentSubmitClickListener(loanrepayment loanrepayment, EditText editText4, AlertDialog.Builder alertBox, EditText editText5, FrameLayout inputLayout, FrameLayout statusLayout, TextView textView1, TextView textView2) 
	{
		super();
		this.this$0 = loanrepayment;
		this.val$editText4 = editText4;
		this.val$alertBox = alertBox;
		this.val$editText5 = editText5;
		this.val$inputLayout = inputLayout;
		this.val$statusLayout = statusLayout;
		this.val$textView1 = textView1;
		this.val$textView2 = textView2;
	}

	public void onClick(View v) 
	{
		if(val$editText4.getText().toString().length()==0)
		{
			val$alertBox.setMessage(ResourceIds2.enterPinMessage);
			val$alertBox.show();
			val$editText4.requestFocus();
			this$0.mobileNumber="";
			return;
		}
		else if((this$0.otpRequired) && (val$editText5.getText().toString().length()==0))
		{
			val$alertBox.setMessage(ResourceIds2.enterOtpMessage);
			val$alertBox.show();
			val$editText5.requestFocus();
			this$0.otpInput="";
			return;
		}
		else if(!BankActivity.isNetworkAvailable(this$0))
		{
			val$alertBox.setMessage(ResourceIds2.noNetworkMessage);
			val$alertBox.show();
			return;
		}
		else
		{
			//SHOW PROGRESS AND SEND REQUEST IN BACKGROUND
			this$0.progressDialog.show();	
			Handler resultHandler = new LoanRepaymentSubmitResultHandler(this);
			new LoanRepaymentSubmitThread(this, resultHandler).start();	
		}
	}

}
