/*
 * Checks that the PIN and then the email PIN are filled, alerting and focusing the first empty
 * one. Otherwise it shows the progress dialog and starts PinRequestThread with a
 * PinResponseHandler.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;

import app.resources.ResourceIds2;

class PinValidationListener implements View.OnClickListener{
	final IMPS_MMIDTransfer activity;
	final AlertDialog.Builder alertBuilder;
	final AlertDialog.Builder finishBuilder;
	
	PinValidationListener(IMPS_MMIDTransfer activity,
			AlertDialog.Builder alertBuilder, AlertDialog.Builder finishBuilder)
	{
		this.activity = activity;
		this.alertBuilder = alertBuilder;
		this.finishBuilder = finishBuilder;
	}
	
	public void onClick(View view) {
		if(activity.pinEdit.getText().toString().equals(""))
		{
			alertBuilder.setMessage(ResourceIds2.pinRequired);
			alertBuilder.show();
			activity.pinEdit.requestFocus(0);
		}else if(activity.emailPinEdit.getText().toString().equals(""))
		{
			alertBuilder.setMessage(ResourceIds2.emailPinRequired);
			alertBuilder.show();
			activity.emailPinEdit.requestFocus(0);
		}else{
			activity.progressDialog.show();
			// Created on the UI thread, so its handleMessage runs there. It uses the finishBuilder
			// passed to this listener to close the screen on success.
			PinResponseHandler pinResponseHandler = new PinResponseHandler(this);
			PinRequestThread pinThread = new PinRequestThread(this, pinResponseHandler);
			pinThread.start();
		}		
	}
}
