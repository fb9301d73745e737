/*
 * Checks the cheque-status form when Submit is pressed. If an account is chosen, a cheque number
 * is typed and a network is available, it shows the activity's progress dialog and starts a
 * background request thread. The constructor only stores the activity and the form's views, and
 * both the result handler and the thread are given this listener.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

// Submit button click listener
class ChequeSubmitListener implements View.OnClickListener
{
	chequeStatus activity;

	Spinner spinner;
	AlertDialog.Builder messageBox;
	EditText chequeNoEdit;
	TextView actNoError;
	TextView chqNoError;
	TextView sttsError;
	TextView sttsDate;
	TextView cmntsError;
	TextView statusDetailsError;
	FrameLayout frameLayout;
	TextView messageLabel;

	ChequeSubmitListener(chequeStatus activity,
			Spinner spinner, 
			final AlertDialog.Builder messageBox, 
			final EditText chequeNoEdit, 
			final TextView actNoError, 
			final TextView chqNoError, 
			final TextView sttsError, 
			final TextView sttsDate, 
			final TextView cmntsError,
			final TextView statusDetailsError,
			final FrameLayout frameLayout, 
			final TextView messageLabel)
	{
		this.activity = activity;

		this.spinner = spinner;
		this.messageBox = messageBox;
		this.chequeNoEdit = chequeNoEdit;
		this.actNoError = actNoError;
		this.chqNoError = chqNoError;
		this.sttsError = sttsError;
		this.sttsDate = sttsDate;
		this.cmntsError = cmntsError;
		this.statusDetailsError = statusDetailsError;
		this.frameLayout = frameLayout;
		this.messageLabel  = messageLabel;
	}


	@Override
	public void onClick(View v)
	{
		// An entry whose text matches the selectPrompt string, ignoring case, counts as no account
		// chosen. The spinner must have a selected item here.
		if( spinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectPrompt) ))
		{
			messageBox.setMessage(ResourceIds2.selectAccountMessage);
			messageBox.show();
			spinner.requestFocus(0);
			return;
		}

		// Only an empty cheque number is rejected, so whitespace alone passes this check.
		if(chequeNoEdit.getText().toString().length() == 0 )
		{
			messageBox.setMessage(ResourceIds2.enterChequeNumberMessage);
			messageBox.show();
			chequeNoEdit.requestFocus();

			return;
		}


		if(BankActivity.isNetworkAvailable(activity))
		{
			
			// The dialog is shown before the thread starts, and onCreate built it as
			// non-cancelable.
			activity.progressDialog.show();
			Handler responseHandler = new ChequeStatusResultHandler(this);

			Thread thread = new StatusRequestThread(this, responseHandler);
			thread.start();

		}
		else
		{
			// Offline, no request is made and the progress dialog is never shown.
			messageBox.setMessage(ResourceIds2.noNetworkMessage);
			messageBox.show();

		}
	}
}
