/*
 * Runs on the thread that created it and turns the request thread's signal into a dialog. After
 * dismissing the progress dialog, it reads RESULTCODE again from the stored response. For "0" it
 * shows resultMessage in the result dialog, whose OK closes the screen, and for any other code it
 * shows it in the error dialog.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

final class RetrieveResultHandler extends Handler 
{
	final RetrieveClickListener listener;
	
	RetrieveResultHandler(RetrieveClickListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{			
		this.listener.activity.progressDialog.dismiss();
		
		// The message itself carries nothing, so the choice of dialog comes only from the response
		// text the thread stored.
		if (BankActivity.parseTagValueChecked(this.listener.activity.response,"RESULTCODE").equals("0"))
		{								
			listener.resultDialogBuilder.setMessage(this.listener.activity.resultMessage);								
			listener.resultDialogBuilder.show();
		}
		else
		{
			listener.errorDialogBuilder.setMessage(this.listener.activity.resultMessage);								
			listener.errorDialogBuilder.show();
		}
		
	}
}
