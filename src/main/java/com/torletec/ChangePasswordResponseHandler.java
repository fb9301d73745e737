/*
 * Shows the result of a password change on the UI thread when a message arrives. The submit
 * listener creates this handler and passes it to ChangePasswordRequestThread. Through the shared
 * listener it reads success, statusMessage and mode from the activity, dismisses the progress
 * dialog and shows the status text. On success it opens a confirmation dialog, and in mode 0 it
 * also saves the new password field's text to preferences under BankActivity.accessPasswordKey.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import app.resources.PreferenceHelper;
import app.resources.ResourceIds2;

class ChangePasswordResponseHandler extends Handler {
	ChangePasswordSubmitClickListener listener;
	
	ChangePasswordResponseHandler(ChangePasswordSubmitClickListener listener) {
		this.listener = listener;
	}
	
	public void handleMessage(Message m) {
		// Dismissing first closes the dialog opened in onClick, whether or not the change
		// succeeded.
		listener.activity.progressDialog.dismiss();
		// This shows the statusMessage the request left. The success branch below rewrites
		// statusMessage afterwards but does not put it on statusView again.
		listener.statusView.setText(listener.activity.statusMessage);
		if(listener.activity.success){
			AlertDialog.Builder builder=new AlertDialog.Builder(listener.activity);
			builder.setTitle(ResourceIds2.dialogTitle);
			builder.setNeutralButton(ResourceIds2.okLabel, new ChangePasswordDismissListener(this));
			System.out.println("Pwd : 0");
			// Any mode other than 0 gets the pinType2Changed text and saves nothing.
			if(listener.activity.mode==0){
				System.out.println("Pwd : 1");
				PreferenceHelper.putString(listener.activity.getApplicationContext(), BankActivity.accessPasswordKey, listener.newPassword.getText().toString());
				builder.setMessage(listener.activity.getResources().getText(ResourceIds2.pinType1Changed) + "\n" + listener.activity.getResources().getText(ResourceIds2.reloginNote));
				listener.activity.statusMessage=listener.activity.getResources().getText(ResourceIds2.pinType1Changed) + "\n" + listener.activity.getResources().getText(ResourceIds2.reloginNote);
				}
			else{
				System.out.println("Pwd : 2");
				builder.setMessage(listener.activity.getResources().getText(ResourceIds2.pinType2Changed) + "\n" + listener.activity.getResources().getText(ResourceIds2.reloginNote));
				listener.activity.statusMessage=listener.activity.getResources().getText(ResourceIds2.pinType2Changed) + "\n" + listener.activity.getResources().getText(ResourceIds2.reloginNote);
				}
			builder.show();System.out.println("Pwd : 3");
			System.out.println(ResourceIds2.pinType2Changed+"\n"+ResourceIds2.reloginNote);System.out.println(listener.activity.statusMessage);
			System.out.println("abc : "+ listener.activity.getResources().getText(ResourceIds2.pinType1Changed) + "\n" + listener.activity.getResources().getText(ResourceIds2.reloginNote));
			
		}
		
	}
}
