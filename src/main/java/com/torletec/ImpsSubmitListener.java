/*
 * Handles the confirm button. An empty PIN field or no network raises an alert through the shared
 * builder. Otherwise it shows the progress dialog and starts a payment thread paired with a new
 * result handler. The fields give the thread and handler access to the screen state and to the
 * views they update.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class ImpsSubmitListener implements View.OnClickListener
{
	final impsifsc screen;
	final EditText inputField;
	final AlertDialog.Builder alertBuilder;
	final FrameLayout formLayout;
	final FrameLayout resultLayout;
	final TextView messageView;
	
	ImpsSubmitListener(impsifsc screen,EditText inputField,AlertDialog.Builder builder,FrameLayout formLayout,FrameLayout resultLayout,TextView messageView)
	{
		this.screen = screen;
		this.inputField = inputField;
		this.alertBuilder = builder;
		this.formLayout = formLayout;
		this.resultLayout = resultLayout;
		this.messageView = messageView;
	}
	
	public void onClick(View v) 
	{
		// An empty PIN stops here with an alert and focus returned to the PIN field, and no
		// request is sent.
		if(inputField.getText().toString().length() == 0)
		{
			alertBuilder.setMessage(ResourceIds2.msgTpinRequired);
			alertBuilder.show();							
			inputField.requestFocus();
			screen.validationError = "";
		}
		else
		{
			if(!BankActivity.isNetworkAvailable(screen.getParent()))
			{			
				alertBuilder.setMessage(ResourceIds2.msgNoNetwork);
				alertBuilder.show();
			}
			else 
			{				
				// The dialog is shown before the thread starts, and only the result handler
				// dismisses it.
				screen.progressDialog.show();
				// The handler is built here on the UI thread so that handleMessage runs where
				// views may be touched.
				final ImpsResultHandler impsResultHandler = new ImpsResultHandler(ImpsSubmitListener.this);
				final ImpsPaymentThread impsPaymentThread = new ImpsPaymentThread(this,impsResultHandler);
				impsPaymentThread.start();
			}
		}
	}
}
