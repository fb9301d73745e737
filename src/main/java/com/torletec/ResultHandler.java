/*
 * Receives the task's single completion message on the thread that created it, the UI thread in
 * SubmitClickListener.onClick. It dismisses the progress dialog and shows the activity's message
 * in the status label. After a successful change it also saves the new first-type password and
 * shows a dialog whose OK goes to ExitDialogListener.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import app.resources.PreferenceHelper;
import resources.StringIds;

class ResultHandler extends Handler {
	final SubmitClickListener submitListener;
	
	ResultHandler(SubmitClickListener submitListener1) {
		super();
		submitListener = submitListener1;
	}

	@Override
	public void handleMessage(Message msg) {
		// The Message content is not read; its arrival alone means the task has finished.
		submitListener.activity.progressDialog.dismiss();
		submitListener.statusView.setText(submitListener.activity.message);
		
		if (submitListener.activity.passwordChanged) {
			AlertDialog.Builder success_dialog = new AlertDialog.Builder(submitListener.activity);
			success_dialog.setTitle(StringIds.dialogTitle);
			 success_dialog.setNeutralButton(StringIds.ok, new ExitDialogListener(this));
			
			 System.out.println( "Pwd : 0");
			if (submitListener.activity.passwordType == 0) {
				// Only the first PIN type stores the new password in preferences under
				// accessPasswordKey, before the dialog appears.
				PreferenceHelper.putString(submitListener.activity.getApplicationContext(),
						BankActivity.accessPasswordKey,
						submitListener.newPasswordField.getText().toString());
				System.out.println( "Pwd : 1");
				success_dialog.setMessage(submitListener.activity.getResources().getText(StringIds.pinType1Changed)); 
				// The status label was already set from the old message, so this new text only
				// appears where activity.message is read later.
				submitListener.activity.message = submitListener.activity.getResources().getString(StringIds.pinType1Changed);
			} else {
				System.out.println( "Pwd : 2");
				// The second type shows two resource strings joined by a newline.
				success_dialog.setMessage(submitListener.activity.getResources().getText(StringIds.pinType2Changed)+"\n"+submitListener.activity.getResources().getText(StringIds.pinType2ChangedDetail));                    
				submitListener.activity.message = submitListener.activity.getResources().getString(StringIds.pinType2Changed) + "\n"+ submitListener.activity.getResources().getString(StringIds.pinType2ChangedDetail); 
			}
		 
			
			success_dialog.show();
			System.out.println( "Pwd : 3");
			System.out.println( ""+StringIds.pinType2Changed + "\n"+ StringIds.pinType2ChangedDetail);
			System.out.println(submitListener.activity.message);
			System.out.println("abc : "+submitListener.activity.getResources().getText(StringIds.pinType1Changed)+"\n"+submitListener.activity.getResources().getText(StringIds.pinType2ChangedDetail));              

		} 
	}
}
