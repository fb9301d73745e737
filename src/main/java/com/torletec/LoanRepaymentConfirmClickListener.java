package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class LoanRepaymentConfirmClickListener implements View.OnClickListener 
{
	final loanrepayment this$0;
	final Spinner val$spinner1;
	final AlertDialog.Builder val$alertBox;
	final Spinner val$spinner2;
	final EditText val$editText1;
	final EditText val$editText3;
	final FrameLayout val$inputLayout;
	final FrameLayout val$statusLayout;
	final TextView val$textView1;
	final TextView val$accountNumberDebitView;
	final TextView val$accountNumberCreditView;
	final TextView val$accountAmountView;
	final TextView val$accountRemarksView;
	final EditText val$editText4;
	final TableLayout val$tableLayout1;
	final TextView val$textView2;

	LoanRepaymentConfirmClickListener(loanrepayment loanrepayment, Spinner spinner1, AlertDialog.Builder alertBox, Spinner spinner2, EditText editText1, EditText editText3, FrameLayout inputLayout, FrameLayout statusLayout, TextView textView1, TextView accountNumberDebitView, TextView accountNumberCreditView, TextView accountAmountView, TextView accountRemarksView, EditText editText4, TableLayout tableLayout1, TextView textView2) 
	{
		super();
		this.this$0 = loanrepayment;
		this.val$spinner1 = spinner1;
		this.val$alertBox = alertBox;
		this.val$spinner2 = spinner2;
		this.val$editText1 = editText1;
		this.val$editText3 = editText3;
		this.val$inputLayout = inputLayout;
		this.val$statusLayout = statusLayout;
		this.val$textView1 = textView1;
		this.val$accountNumberDebitView = accountNumberDebitView;
		this.val$accountNumberCreditView = accountNumberCreditView;
		this.val$accountAmountView = accountAmountView;
		this.val$accountRemarksView = accountRemarksView;
		this.val$editText4 = editText4;
		this.val$tableLayout1 = tableLayout1;
		this.val$textView2 = textView2;
	}

	public void onClick(View v) 
	{
		if(val$spinner1.getSelectedItem().toString().equalsIgnoreCase(this$0.getResources().getString(ResourceIds2.selectPrompt)))
		{
			val$alertBox.setMessage(ResourceIds2.selectAccountMessage);val$alertBox.show();val$spinner1.requestFocus(0);this$0.debitAccount="";return;
		}
		else if(val$spinner2.getSelectedItem().toString().equalsIgnoreCase(this$0.getResources().getString(ResourceIds2.selectPrompt)))
		{
			val$alertBox.setMessage(ResourceIds2.selectAccountMessage);val$alertBox.show();val$spinner2.requestFocus(0);this$0.creditAccount="";return;
		}
		else
		{
			this$0.debitAccount=val$spinner1.getSelectedItem().toString();this$0.currencyCode=BankActivity.operativeCurrencies.get(val$spinner1.getSelectedItemPosition());
			this$0.creditAccount=val$spinner2.getSelectedItem().toString();
			if(this$0.debitAccount.equalsIgnoreCase(this$0.creditAccount))
			{
				val$alertBox.setMessage(ResourceIds2.sameAccountMessage);val$alertBox.show();val$spinner2.requestFocus();return;
			}
			if(!BankActivity.operativeCurrencies.get(val$spinner1.getSelectedItemPosition()).equalsIgnoreCase(BankActivity.depositCurrencies.get(val$spinner2.getSelectedItemPosition())))
			{
				val$alertBox.setMessage(ResourceIds2.accountMismatchMessage);val$alertBox.show();val$spinner2.requestFocus();return;
			}
			if(val$editText1.getText().toString().length()==0)
			{
				val$alertBox.setMessage(ResourceIds2.enterAmountMessage);val$alertBox.show();val$editText1.requestFocus();this$0.amount="";return;
			}
			else
				this$0.amount=val$editText1.getText().toString();this$0.remarks=val$editText3.getText().toString();
			float parsedAmount;
			try
			{
				parsedAmount=Float.parseFloat(this$0.amount);
			}
			catch(NumberFormatException e)
			{
				val$alertBox.setMessage(ResourceIds2.enterAmountMessage);val$alertBox.show();val$editText1.requestFocus();return;
			}
        	if(parsedAmount<=0)
        	{
        		val$alertBox.setMessage("Amount Can not be Zero or Negative");val$alertBox.show();return;
			}
			else if(!BankActivity.isNetworkAvailable(this$0))
			{
				val$alertBox.setMessage(ResourceIds2.noNetworkMessage);val$alertBox.show();return;
			}
			else
			{
				//SHOW PROGRESS AND SEND REQUEST IN BACKGROUND
				this$0.progressDialog.show();
				Handler resultHandler = new LoanRepaymentConfirmResultHandler(this);new LoanRepaymentConfirmThread(this,resultHandler).start();									
			}
		}
	}

}
