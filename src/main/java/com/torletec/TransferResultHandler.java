/*
 * Runs on the UI thread after TransferRequestThread ends: it closes the progress dialog, then
 * shows errorMessage if it is non-empty, otherwise the reply's REFNO in the result dialog, whose
 * OK button finishes the activity.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class TransferResultHandler extends Handler
{
	final TransferClickListener listener;
	
	TransferResultHandler(TransferClickListener listener)
	{
		super();
		this.listener = listener;
		
	}
	
	public void handleMessage(Message msg)
    {
		listener.transfer.progressDialog.dismiss();
		
		if(listener.transfer.errorMessage.length()>0)
    	{
			listener.errorBuilder.setMessage(listener.transfer.errorMessage);
    		listener.errorBuilder.show();
    		return;
    	}
		else
		{
			listener.resultBuilder.setMessage("Transfer Request Successful. Your Reference ID is : " + BankActivity.parseTagValueChecked(listener.transfer.responseXml,"REFNO"));
			listener.resultBuilder.show();
			return;
		}
      
    }
    
    	

}
