/*
 * Validates the MMID form on click and then starts the network request. It first rejects the
 * prompt entry in the account spinner, then an unticked terms box, reporting each through the
 * shared error dialog. Only when both checks pass does it show progress and launch
 * RetrieveRequestThread with a new RetrieveResultHandler.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

import app.resources.ResourceIds2;

final class RetrieveClickListener implements View.OnClickListener
{
	final RetireveMMID activity;
	final AlertDialog.Builder errorDialogBuilder;
	final AlertDialog.Builder resultDialogBuilder;
	
	RetrieveClickListener(RetireveMMID activity, AlertDialog.Builder errorDialogBuilder, AlertDialog.Builder resultDialogBuilder)
	{
		this.activity = activity;
		this.errorDialogBuilder = errorDialogBuilder;
		this.resultDialogBuilder = resultDialogBuilder;
	}

	@Override
	public void onClick(View view) 
	{
		// The selected item's text is compared, ignoring case, with the prompt resource text, so
		// selecting the prompt entry counts as having no account.
		if (activity.accountSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectAccountPrompt)))
		{
			// The builder is shared, so setMessage replaces any earlier message before each show.
			errorDialogBuilder.setMessage(ResourceIds2.selectAccountError);
			errorDialogBuilder.show();
			activity.accountSpinner.requestFocus(0);
			return;
		}
		
		if (!activity.termsCheckBox.isChecked())
		{
			errorDialogBuilder.setMessage(ResourceIds2.acceptTermsError);
			errorDialogBuilder.show();
			activity.termsCheckBox.requestFocus(0);
			return;
		}
		
		activity.progressDialog.show();
		
		// The implicit Handler() constructor binds the handler to the click's thread, the UI
		// thread, so its dialogs can be shown safely from the background result.
		final Handler handler = new RetrieveResultHandler(this);
		
		new RetrieveRequestThread(this,handler).start();
	}	
}
