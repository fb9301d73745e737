package com.torletec;

import android.os.Handler;
import android.os.Message;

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
		if(!clickListener.deposit.transactionSucceeded) 
		{        	
			clickListener.formLayout.setVisibility(8);
			clickListener.resultLayout.setVisibility(0);		
			clickListener.resultView.setText(clickListener.deposit.resultMessage);
			return;
		}    			
		else
		{
			clickListener.formLayout.setVisibility(8);
			clickListener.resultLayout.setVisibility(8);		
			clickListener.resultView.setText(clickListener.deposit.resultMessage);
			return;
		}							
	}
}
