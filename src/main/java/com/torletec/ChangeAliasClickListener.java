/*
 * Handles taps on the change-alias button. While the email PIN field is empty it only shows a
 * message. Otherwise it shows the screen's progress dialog and starts a ChangeAliasRequestThread,
 * whose outcome goes to a ChangeAliasResultHandler that uses the same two dialog builders.
 */
package com.torletec;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import app.resources.ResourceIds2;

class	ChangeAliasClickListener	implements View.OnClickListener 
{
	final eCashUpdateRegistration  screen;
	final AlertDialog.Builder	messageBuilder;
	final AlertDialog.Builder	successBuilder;
	
	ChangeAliasClickListener(eCashUpdateRegistration screen, AlertDialog.Builder messageBuilder, AlertDialog.Builder successBuilder) 
	{
		this.screen			=	screen;
		this.messageBuilder	=	messageBuilder;		
		this.successBuilder = successBuilder;
	}
	
	public void onClick(View v) 
	{
		if (TextUtils.isEmpty(screen.emailPinField.getText().toString())) 
		{
			
    		messageBuilder.setMessage(screen.getString(ResourceIds2.email_pin_empty));
    		messageBuilder.show();
		} 
		else 
		{
			screen.progressDialog.show();
			
			// onClick runs on the main thread, so this Handler binds to the main looper and its
			// handleMessage may touch the dialogs.
			ChangeAliasResultHandler resultHandler = new ChangeAliasResultHandler(ChangeAliasClickListener.this);
			
			new ChangeAliasRequestThread(ChangeAliasClickListener.this, resultHandler).start();
		}
	}	
}
