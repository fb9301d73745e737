/*
 * Runs on the UI thread after a password change. It dismisses the progress dialog, copies the
 * activity's statusMessage into the status view and blanks the three PIN fields. It then builds an
 * alert whose message is always the password-changed text plus the re-login note.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import app.resources.ResourceIds2;

/* Shows the result of the password change */ 
class TransactionPasswordResultHandler extends Handler {
	final PasswordClickListener listener;

	TransactionPasswordResultHandler(PasswordClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		listener.activity.progressDialog.dismiss();

		listener.statusView.setText(listener.activity.statusMessage);
		listener.oldPin.setText("");
		listener.newPin.setText("");
		listener.confirmPin.setText("");

		AlertDialog.Builder builder = new AlertDialog.Builder(listener.activity);
		builder.setTitle(ResourceIds2.alert_title);

		builder.setNeutralButton(ResourceIds2.ok, new DismissListener(this));

		System.out.println("Pwd : 0");
		System.out.println("Pwd : 2");
			builder.setMessage(listener.activity.getResources().getText(ResourceIds2.password_changed)+"\n"+ listener.activity.getResources().getText(ResourceIds2.relogin_message));

		// The status view was just filled from statusMessage, so the alert appears only when that
		// message equals the password-changed string exactly. In that case statusMessage is
		// extended with the re-login note; any other message shows no alert.
		if (listener.statusView.getText().toString().equals(listener.activity.getString(ResourceIds2.password_changed))) {
			listener.activity.statusMessage = listener.activity.getString(ResourceIds2.password_changed)+"\n"+listener.activity.getString(ResourceIds2.relogin_message);
			builder.show();
		}
		System.out.println("Pwd : 3");

		System.out.println(ResourceIds2.password_changed+"\n"+ResourceIds2.relogin_message);
		System.out.println(listener.activity.statusMessage);
		System.out.println("abc : "+listener.activity.getResources().getText(ResourceIds2.alt_success_message)+"\n"+listener.activity.getResources().getText(ResourceIds2.relogin_message));

	}
}
