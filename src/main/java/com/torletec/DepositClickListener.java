/*
 * Runs the deposit-status submit action: it rejects a click while the account spinner still shows
 * its prompt entry, then rejects it when no network is available, and otherwise shows the
 * activity's progress dialog and starts a DepositStatusFetchThread paired with a
 * DepositStatusResultHandler. Both are given this listener, which carries the activity, the shared
 * alert builder and every result view as final fields set once in the constructor.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.StringIds;

class DepositClickListener implements View.OnClickListener{
	
	final depositstatus activity;
	
	final Spinner spinner;
	/**
	 * Shared with the activity; each rejected click sets a new message on it and shows a fresh
	 * dialog from it.
	 */
	final AlertDialog.Builder dialogBuilder;
	final TextView errorText;
	final FrameLayout resultLayout;
	final TextView receiptNumberText;
	final TextView depositAmountText;
	final TextView interestRateNumberText;
	final TextView depositDateText;
	final TextView meturityDateText;
	final TextView meturityAmountText;
	final TextView currencyCodeText;
	final TextView interestAmountText;
	final TextView interestRateTextText;
	final TextView splText;
	

	DepositClickListener(depositstatus activity, Spinner spinner,
			AlertDialog.Builder dialogBuilder, TextView errorText,
			FrameLayout resultLayout, TextView receiptNumberText,
			TextView depositAmountText, TextView interestRateNumberText,
			TextView depositDateText, TextView meturityDateText,
			TextView meturityAmountText, TextView currencyCodeText, TextView interestAmountText,
			TextView interestRateTextText, TextView splText) {
		
		this.activity=activity;
		this.spinner=spinner;
		this.dialogBuilder=dialogBuilder;
		this.errorText=errorText;
		this.resultLayout=resultLayout;
		this.receiptNumberText=receiptNumberText;
		this.depositAmountText=depositAmountText;
		this.interestRateNumberText=interestRateNumberText;
		this.depositDateText=depositDateText;
		this.meturityDateText=meturityDateText;
		this.meturityAmountText=meturityAmountText;
		this.currencyCodeText=currencyCodeText;
		this.interestAmountText=interestAmountText;
		this.interestRateTextText=interestRateTextText;
		this.splText=splText;
		
	}

	@Override
	public void onClick(View v) {
		// the prompt entry of the spinner is not an account
		if(spinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(StringIds.spinnerPrompt)))
		{
			dialogBuilder.setMessage( StringIds.noAccountSelectedMessage ) ;
			dialogBuilder.show();
			spinner.requestFocus( 0 ) ;
		}
		else
		{
			// Checked against the activity itself and only after the prompt test, so a missing
			// account is reported before a missing network.
			if(!BankActivity.isNetworkAvailable(activity))
			{
				dialogBuilder.setMessage( StringIds.noNetworkMessage ) ;
				dialogBuilder.show() ;
			}
			else
			{
				activity.progressDialog.show();
				// A new handler and thread are built for every accepted click, and the handler is
				// made first so it can be handed to the thread.
				Handler handler= new DepositStatusResultHandler(this);
				
					Thread thread = new DepositStatusFetchThread(this, handler) ;
					thread.start() ;			
			}
		}
				
	}

}
