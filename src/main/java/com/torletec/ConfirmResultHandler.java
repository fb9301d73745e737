/*
 * Runs on the UI thread after ConfirmRequestThread finishes: it closes the progress dialog and
 * shows either errorMessage or the preview success dialog, keeping the reply's SCROLLID in
 * scrollId for the final transfer request.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

import resources.Strings;

class ConfirmResultHandler extends Handler
{
	final ConfirmClickListener listener;
	
	ConfirmResultHandler(ConfirmClickListener listener)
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
			listener.transfer.scrollId = BankActivity.parseTagValueChecked(listener.transfer.responseXml,"SCROLLID");
			listener.resultBuilder.setMessage(Strings.previewSuccessMessage);
			listener.resultBuilder.show();
			return;
		}
      
    }
    
    	

}
