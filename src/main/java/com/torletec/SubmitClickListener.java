/*
 * Handles the submit button. It checks the fields in a fixed order and shows only the first
 * failing rule through the shared alert builder. It then checks the network, shows the progress
 * dialog and starts ChangePasswordTask with a new ResultHandler.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import resources.StringIds;

class SubmitClickListener implements View.OnClickListener 
{
	final ChangePasswordNew activity;
	final EditText oldPasswordField;
	final AlertDialog.Builder dialogBuilder;
	final EditText newPasswordField;
	final EditText confirmPasswordField;
	final TextView statusView;
	
	SubmitClickListener(ChangePasswordNew activity1, EditText oldPasswordField1,
			AlertDialog.Builder dialogBuilder1, EditText newPasswordField1, EditText confirmPasswordField1, TextView statusView1) {
		activity = activity1;
		oldPasswordField = oldPasswordField1;
		dialogBuilder = dialogBuilder1;
		newPasswordField = newPasswordField1;
		confirmPasswordField = confirmPasswordField1;
		statusView = statusView1;
	}

	public void onClick(View v) 
	{
		// Empty checks run old, new, then confirm, and focus moves to the first empty field.
		if (oldPasswordField.getText().toString().length() == 0)
		{
				dialogBuilder.setMessage(StringIds.enterOldPassword);
				dialogBuilder.show();
				oldPasswordField.requestFocus();
		}
		else if (newPasswordField.getText().toString().length() == 0)
		{
			dialogBuilder.setMessage(StringIds.enterNewPassword);
			dialogBuilder.show();
				newPasswordField.requestFocus();	                
		}
		else if (confirmPasswordField.getText().toString().length() == 0)
		{
			dialogBuilder.setMessage(StringIds.enterConfirmPassword);
			dialogBuilder.show();
				confirmPasswordField.requestFocus();
		}
		else if(oldPasswordField.getText().toString().equalsIgnoreCase(newPasswordField.getText().toString()))
		{
			dialogBuilder.setMessage(StringIds.sameOldAndNewPassword);
			dialogBuilder.show();
			confirmPasswordField.requestFocus();
		}
		else if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) 
		{
			dialogBuilder.setMessage(StringIds.passwordMismatch);
			dialogBuilder.show();
			confirmPasswordField.requestFocus();
		} 
		else 
		{
			// Returns before the progress dialog is shown, so no task starts without a network.
			if(!BankActivity.isNetworkAvailable(activity))
			{
				dialogBuilder.setMessage(StringIds.noNetwork);
				dialogBuilder.show();
				return;
			}
			// Shows the message left by the previous attempt until the new task replaces it.
			statusView.setText(activity.message);
			activity.progressDialog.show();
			// Created here on the UI thread so that handleMessage runs there and can touch the
			// views.
			final Handler resultHandler = new ResultHandler(this);
			new ChangePasswordTask(this,resultHandler).start();
		}
	}
}
