/*
 * Handles the transfer submit button. It checks that the input field is filled and that a network
 * is available, and shows the dialog with a message and returns when either check fails. Otherwise
 * it shows the progress dialog and starts a TransferThread, which reports back through a
 * TransferHandler bound to this listener.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class RtgsEftTransferClickListener implements View.OnClickListener{

	final rtgsefttransfer activity;
	final TextView resultView;
	final EditText inputField;
	final FrameLayout formLayout;
	final FrameLayout resultLayout;
	final AlertDialog.Builder dialogBuilder;

	RtgsEftTransferClickListener(rtgsefttransfer activity,EditText inputField,AlertDialog.Builder dialogBuilder,FrameLayout formLayout,FrameLayout resultLayout,TextView resultView){
		this.activity=activity;
		this.inputField=inputField;
		this.dialogBuilder=dialogBuilder;
		this.formLayout=formLayout;
		this.resultLayout=resultLayout;
		this.resultView=resultView;
	}

	@Override
	public void onClick(View v){
		if (inputField.getText().toString().length() == 0) {
			dialogBuilder.setMessage(ResourceIds2.enter_tpin);
			dialogBuilder.show();
			inputField.requestFocus();
		} else {
			// Network availability is checked against the parent activity, not this one.
			if (!BankActivity.isNetworkAvailable(activity.getParent())) {
				dialogBuilder.setMessage(ResourceIds2.no_network);
				dialogBuilder.show();
			} else {
				activity.progressDialog.show();

				Thread transferThread = new TransferThread(this,new TransferHandler(this));
				transferThread.start();
			}
		}
	}
}
