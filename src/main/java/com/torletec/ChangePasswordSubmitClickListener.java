/*
 * Checks the change-password form on click and, when every check passes, starts the request in the
 * background. Each failed check sets a message on the shared builder, shows it and returns before
 * any later check runs. On success it shows the current statusMessage, opens the activity's
 * progress dialog and starts ChangePasswordRequestThread with a new ChangePasswordResponseHandler.
 * Both get this listener, which is how they reach the fields and the activity.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.ResourceIds2;

class ChangePasswordSubmitClickListener implements View.OnClickListener {
	
	changepassword activity;
	EditText oldPassword;
	EditText newPassword;
	EditText confirmPassword;
	TextView statusView;
	AlertDialog.Builder builder;
	
	ChangePasswordSubmitClickListener(changepassword activity, EditText oldPassword, AlertDialog.Builder builder, EditText newPassword, EditText confirmPassword, TextView statusView) {
		this.activity = activity;
		this.oldPassword = oldPassword;
		this.builder = builder;
		this.newPassword = newPassword;
		this.confirmPassword = confirmPassword;
		this.statusView = statusView;
	}
	
	public void onClick(View arg0) {
		if(oldPassword.getText().toString().length()==0  ){
			builder.setMessage(ResourceIds2.oldPasswordEmpty);
			builder.show();
			oldPassword.requestFocus();
			return;
		}
		else if(newPassword.getText().toString().length()==0  ){
			builder.setMessage(ResourceIds2.newPasswordEmpty);
			builder.show();
			newPassword.requestFocus();
			return;
		}
		else if(confirmPassword.getText().toString().length()==0){
			builder.setMessage(ResourceIds2.confirmPasswordEmpty);
			builder.show();
			confirmPassword.requestFocus();
			return;
		}
		else if((oldPassword.getText().toString()).equalsIgnoreCase(newPassword.getText().toString())  ){
			builder.setMessage(ResourceIds2.samePasswordError);
			builder.show();
			confirmPassword.requestFocus();
			return;
		}
		else if(!(newPassword.getText().toString()).equals(confirmPassword.getText().toString())  ){
			builder.setMessage(ResourceIds2.passwordMismatchError);
			builder.show();
			confirmPassword.requestFocus();
			return;
		}
		else if(!BankActivity.isNetworkAvailable(activity)){
			builder.setMessage(ResourceIds2.noNetworkError);
			builder.show();
			return;
		}
		statusView.setText(activity.statusMessage);
		activity.progressDialog.show();
		// The handler is created here in onClick, so it binds to the UI thread's looper and its
		// handleMessage runs there.
		Handler responseHandler = new ChangePasswordResponseHandler(this);
		new ChangePasswordRequestThread(this, responseHandler).start();
	}
}
