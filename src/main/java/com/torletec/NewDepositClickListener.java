/*
 * Handles the deposit button: without a network connection it shows an alert and stops, otherwise
 * it shows the deposit's progress dialog and starts a TransactionThread paired with a
 * NewDepositResultHandler. The handler is created here on the click thread, and both it and the
 * thread reach the deposit and the form views through this listener's package-private fields.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

/**
	Starts the deposit transaction when the network is available.
*/
class NewDepositClickListener implements View.OnClickListener 
{
	final newdeposit deposit;
	final FrameLayout formLayout;
	final FrameLayout resultLayout;
	final TextView resultView;
	final AlertDialog.Builder dialogBuilder;
	
	NewDepositClickListener(newdeposit deposit, AlertDialog.Builder dialogBuilder, FrameLayout formLayout, FrameLayout resultLayout, TextView resultView)
	{
		super();
		this.deposit = deposit;
		this.dialogBuilder = dialogBuilder;
		this.formLayout = formLayout;
		this.resultLayout = resultLayout;
		this.resultView = resultView;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Connectivity is checked against the deposit's parent activity, not the deposit object
		// itself.
		if(!BankActivity.isNetworkAvailable(deposit.getParent()))
		{
			dialogBuilder.setMessage(ResourceIds2.error_no_network);
			dialogBuilder.show();
			return;
		}
		
		deposit.progressDialog.show();
		NewDepositResultHandler handler = new NewDepositResultHandler(this);
		
		TransactionThread thread = new TransactionThread(this, handler);
		thread.start();
		
	}

	
}
