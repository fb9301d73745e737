/*
 * Validates the invite form on a click and starts the background request. The checks run in order:
 * empty mobile, empty name, no network. The first failing check shows its alert and stops.
 * Otherwise the progress dialog is shown, and a result handler is created here on the UI thread so
 * its messages return there. The handler is given to a new InviteRequestThread, which is started.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.ResourceIds2;

class InviteSubmitListener implements View.OnClickListener {

	final inviteaccount owner;
	final EditText mobileField;
	final AlertDialog.Builder alertBuilder;
	final EditText nameField;
	final TextView statusView;

	InviteSubmitListener(inviteaccount owner, EditText mobileField, AlertDialog.Builder alertBuilder, EditText nameField, TextView statusView) {
		this.owner = owner;
		this.mobileField = mobileField;
		this.alertBuilder = alertBuilder;
		this.nameField = nameField;
		this.statusView = statusView;
	}

	@Override
	public void onClick(View v) {
		if (mobileField.getText().toString().length() == 0) {
			alertBuilder.setMessage(ResourceIds2.mobile_required_message);
			alertBuilder.show();
			// Focus moves to the empty field so the user can type straight away; the network check
			// only shows its alert.
			mobileField.requestFocus();
		}else if(nameField.getText().toString().length() == 0){
			alertBuilder.setMessage(ResourceIds2.name_required_message);
			alertBuilder.show();
			nameField.requestFocus();
		}else if (!BankActivity.isNetworkAvailable(owner.getParent())) {
			alertBuilder.setMessage(ResourceIds2.no_network_message);
			alertBuilder.show();
		} else {
			statusView.setText(owner.statusMessage);
			owner.progressDialog.show();
			// A fresh handler and thread are made per click; the non-cancelable progress dialog
			// blocks a second click until the handler dismisses it.
			InviteResultHandler resultHandler = new InviteResultHandler(this);
			InviteRequestThread requestThread = new InviteRequestThread(this, resultHandler);
			requestThread.start();
		}
	}
}
