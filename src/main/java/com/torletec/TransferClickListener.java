/*
 * Checks that both PIN fields are filled when the transfer button is pressed, then shows the
 * progress dialog and starts a TransferRequestThread that reports to a TransferResultHandler
 * created here on the UI thread. Its resultBuilder is the activity's dialog whose OK button
 * finishes the activity.
 */
package com.torletec;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import resources.Strings;

class TransferClickListener implements View.OnClickListener{
	
	final EFTTransfer transfer;
	final AlertDialog.Builder errorBuilder;
	final AlertDialog.Builder resultBuilder;
	
	TransferClickListener( EFTTransfer transfer,final AlertDialog.Builder errorBuilder, final AlertDialog.Builder resultBuilder)
	{
		
		this.transfer = transfer;
		this.errorBuilder = errorBuilder;
		this.resultBuilder = resultBuilder; 
		
		
	}
	
	@Override
	public void onClick(View v)
	{
		
		
		// Only emptiness is checked, TPIN first; the first empty field stops the click.
		if(TextUtils.isEmpty(transfer.tPinField.getText().toString()))
    	{
    		errorBuilder.setMessage(Strings.enterTPinPrompt);
    		errorBuilder.show();
    		return;
    	}
		
		if(TextUtils.isEmpty(transfer.emailPinField.getText().toString()))
    	{
    		errorBuilder.setMessage(Strings.enterEmailPinPrompt);
    		errorBuilder.show();
    		return;
    	}
		
		
		transfer.progressDialog.show();
		
		
		TransferResultHandler resultHandler = new TransferResultHandler(this);
		TransferRequestThread requestThread = new TransferRequestThread(this,resultHandler);
		requestThread.start();
	}
}
