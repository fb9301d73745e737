/*
 * Runs on the handler's thread after the registration request finishes. It closes the progress
 * dialog, then shows the error dialog with errorMessage when that field is non-empty, or the
 * success dialog otherwise.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

final class RegisterMobileResultHandler extends Handler 
{
	final RegisterSubmitListener listener;
	
	RegisterMobileResultHandler(RegisterSubmitListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{	
		this.listener.activity.progressDialog.dismiss();
		
		if (listener.activity.errorMessage.length() > 0)
		{								
			listener.errorDialogBuilder.setMessage(this.listener.activity.errorMessage);								
			listener.errorDialogBuilder.show();
		}
		else
		{
			listener.successDialogBuilder.setMessage("Device Registration Process Successfully Done. Please Login Again.");
			listener.successDialogBuilder.show();
		}
	}
}
