/*
 * Checks the update-registration form and starts its request. A chosen account and a non-empty
 * alias are required, checked in that order, and only the first failure is shown.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;

import app.resources.ResourceIds2;

class	ECashUpdateRegisterClickListener	implements View.OnClickListener 
{
	final eCashUpdateRegistration		screen;
	final AlertDialog.Builder	messageBuilder;
	
	ECashUpdateRegisterClickListener(eCashUpdateRegistration screen, AlertDialog.Builder messageBuilder) 
	{
		this.screen			=	screen;
		this.messageBuilder	=	messageBuilder;			
	}
	
	public void onClick(View v) 
	{
		// Spinner position 0 is treated as no selection.
		if (screen.accountSpinner.getSelectedItemPosition() == 0) 
		{
			
    		messageBuilder.setMessage(ResourceIds2.account_not_selected);
    		messageBuilder.show();
		} 	
		else if (screen.aliasField.getText().toString().equals("")) 
		{
			
    		messageBuilder.setMessage(ResourceIds2.alias_empty);
    		messageBuilder.show();
		}	
		else 	
		{
			// The dialog opened here is dismissed by ECashUpdateRegisterResultHandler once the
			// worker reports back.
			screen.progressDialog.show();
			
			ECashUpdateRegisterResultHandler resultHandler = new ECashUpdateRegisterResultHandler(ECashUpdateRegisterClickListener.this);
			
			new ECashUpdateRegisterRequestThread(ECashUpdateRegisterClickListener.this, resultHandler).start();
		}
	}
}
