/*
 * Validates the loan repayment form when confirm is clicked and, if every check passes, shows the
 * progress dialog and starts a LoanRepaymentConfirmThread that reports to a
 * LoanRepaymentConfirmResultHandler. Checks run in a fixed order and stop at the first failure
 * with an alert. Both accounts must be chosen, the debit and credit accounts must differ and their
 * currencies match, and an amount must be entered, parse as a float and be above zero. Last, the
 * network must be available. Chosen accounts, currency, amount and remarks are stored on the
 * activity as they are validated.
 */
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
	final loanrepayment activity;
	final Spinner spinner1;
	final AlertDialog.Builder alertBox;
	final Spinner spinner2;
	final EditText editText1;
	final EditText editText3;
	final FrameLayout inputLayout;
	final FrameLayout statusLayout;
	final TextView textView1;
	final TextView accountNumberDebitView;
	final TextView accountNumberCreditView;
	final TextView accountAmountView;
	final TextView accountRemarksView;
	final EditText editText4;
	final TableLayout tableLayout1;
	final TextView textView2;

	LoanRepaymentConfirmClickListener(loanrepayment loanrepayment, Spinner spinner1, AlertDialog.Builder alertBox, Spinner spinner2, EditText editText1, EditText editText3, FrameLayout inputLayout, FrameLayout statusLayout, TextView textView1, TextView accountNumberDebitView, TextView accountNumberCreditView, TextView accountAmountView, TextView accountRemarksView, EditText editText4, TableLayout tableLayout1, TextView textView2) 
	{
		super();
		this.activity = loanrepayment;
		this.spinner1 = spinner1;
		this.alertBox = alertBox;
		this.spinner2 = spinner2;
		this.editText1 = editText1;
		this.editText3 = editText3;
		this.inputLayout = inputLayout;
		this.statusLayout = statusLayout;
		this.textView1 = textView1;
		this.accountNumberDebitView = accountNumberDebitView;
		this.accountNumberCreditView = accountNumberCreditView;
		this.accountAmountView = accountAmountView;
		this.accountRemarksView = accountRemarksView;
		this.editText4 = editText4;
		this.tableLayout1 = tableLayout1;
		this.textView2 = textView2;
	}

	public void onClick(View v) 
	{
		// An account counts as unselected while the spinner still shows the select-prompt text,
		// compared without regard to case.
		if(spinner1.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectPrompt)))
		{
			alertBox.setMessage(ResourceIds2.selectAccountMessage);alertBox.show();spinner1.requestFocus(0);activity.debitAccount="";return;
		}
		else if(spinner2.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectPrompt)))
		{
			alertBox.setMessage(ResourceIds2.selectAccountMessage);alertBox.show();spinner2.requestFocus(0);activity.creditAccount="";return;
		}
		else
		{
			// The currency is looked up by the debit spinner's position, so operativeCurrencies
			// must be in the same order as that spinner's items.
			activity.debitAccount=spinner1.getSelectedItem().toString();activity.currencyCode=BankActivity.operativeCurrencies.get(spinner1.getSelectedItemPosition());
			activity.creditAccount=spinner2.getSelectedItem().toString();
			if(activity.debitAccount.equalsIgnoreCase(activity.creditAccount))
			{
				alertBox.setMessage(ResourceIds2.sameAccountMessage);alertBox.show();spinner2.requestFocus();return;
			}
			// The credit currency comes from depositCurrencies by the credit spinner's position,
			// so a debit account in one currency paired with a credit account in another is
			// rejected.
			if(!BankActivity.operativeCurrencies.get(spinner1.getSelectedItemPosition()).equalsIgnoreCase(BankActivity.depositCurrencies.get(spinner2.getSelectedItemPosition())))
			{
				alertBox.setMessage(ResourceIds2.accountMismatchMessage);alertBox.show();spinner2.requestFocus();return;
			}
			if(editText1.getText().toString().length()==0)
			{
				alertBox.setMessage(ResourceIds2.enterAmountMessage);alertBox.show();editText1.requestFocus();activity.amount="";return;
			}
			else
				activity.amount=editText1.getText().toString();activity.remarks=editText3.getText().toString();
			float parsedAmount;
			try
			{
				// Text such as "12.3.4" or "abc" throws NumberFormatException and gets the
				// enter-amount alert.
				parsedAmount=Float.parseFloat(activity.amount);
			}
			catch(NumberFormatException e)
			{
				alertBox.setMessage(ResourceIds2.enterAmountMessage);alertBox.show();editText1.requestFocus();return;
			}
        	// Zero and negative amounts are rejected, for example "0" or "-5".
        	if(parsedAmount<=0)
        	{
        		alertBox.setMessage("Amount Can not be Zero or Negative");alertBox.show();return;
			}
			else if(!BankActivity.isNetworkAvailable(activity))
			{
				// The network is checked only after all field checks pass.
				alertBox.setMessage(ResourceIds2.noNetworkMessage);alertBox.show();return;
			}
			else
			{
				//SHOW PROGRESS AND SEND REQUEST IN BACKGROUND
				activity.progressDialog.show();
				// The handler is built on the click's thread before the worker starts, so the
				// worker's message is delivered back there.
				Handler resultHandler = new LoanRepaymentConfirmResultHandler(this);new LoanRepaymentConfirmThread(this,resultHandler).start();									
			}
		}
	}

}
