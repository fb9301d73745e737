/*
 * Finishes a deposit on the thread that created it: it dismisses the progress dialog, hides the
 * form and puts the deposit's resultMessage into the result view.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
	Shows the result of the deposit transaction.
*/
class NewDepositResultHandler extends Handler 
{
	final NewDepositClickListener clickListener;
	
	
	NewDepositResultHandler(NewDepositClickListener clickListener)
	{
		super();
		this.clickListener = clickListener;
	}
	public void handleMessage(Message msg) 
	{
		clickListener.deposit.progressDialog.dismiss();			
		// The message contents are ignored; only transactionSucceeded picks the branch, and only a
		// failure makes the result layout visible, while success leaves both layouts hidden.
		if(!clickListener.deposit.transactionSucceeded) 
		{        	
			clickListener.formLayout.setVisibility(View.GONE);
			clickListener.resultLayout.setVisibility(View.VISIBLE);		
			clickListener.resultView.setText(clickListener.deposit.resultMessage);
			return;
		}    			
		else
		{
			clickListener.formLayout.setVisibility(View.GONE);
			clickListener.resultLayout.setVisibility(View.GONE);		
			clickListener.resultView.setText(clickListener.deposit.resultMessage);
			return;
		}							
	}
}
