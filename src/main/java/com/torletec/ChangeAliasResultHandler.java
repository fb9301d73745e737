/*
 * Runs on the main thread once the change-alias request finishes. It dismisses the progress dialog
 * and reads RESULTCODE from the stored response. A code of 0 or -1 shows the success dialog with
 * the selected account number; any other code, such as 5, shows the stored error text.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class	ChangeAliasResultHandler	extends	Handler
{
	final ChangeAliasClickListener clickListener;
	
	ChangeAliasResultHandler(ChangeAliasClickListener clickListener) 
	{
		this.clickListener	=	clickListener;
	}		
	
	public void handleMessage(Message msg) 
	{
		super.handleMessage(msg);
		
		clickListener.screen.progressDialog.dismiss();
		
		if (!BankActivity.parseTagValueChecked(clickListener.screen.response, "RESULTCODE").equals("0") && !BankActivity.parseTagValueChecked(clickListener.screen.response, "RESULTCODE").equals("-1")) 
		{
			
			clickListener.messageBuilder.setMessage(clickListener.screen.errorMessage);
    		clickListener.messageBuilder.show();			
		} 
		else 
		{	
			
			clickListener.successBuilder.setMessage("eCash Alias Changed Successfully For Account no : "+clickListener.screen.accountNumbers.get(clickListener.screen.accountSpinner.getSelectedItemPosition()));
    		clickListener.successBuilder.show();				
		}
		
										
	}	
}
