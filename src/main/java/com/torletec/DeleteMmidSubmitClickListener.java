/*
 * On click, when the network is available, shows the progress dialog and runs RequestThread with a
 * DeleteMmidResultHandler bound to this listener. When offline, it shows networkErrorMessage in
 * set1 and starts nothing.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import resources.AppStrings;

class DeleteMmidSubmitClickListener implements OnClickListener {
	final AlertDialog.Builder set1;
	final AlertDialog.Builder set2;
	final DeleteMMID activity;
	DeleteMmidSubmitClickListener(DeleteMMID mmid, AlertDialog.Builder set1, AlertDialog.Builder set2) {
		activity = mmid;
		this.set1 = set1;
		this.set2 = set2;
	}

	@Override
	public void onClick(View v) {
		if (BankActivity.isNetworkAvailable(activity)) {
			activity.progressDialog.show();
			
			

			DeleteMmidResultHandler resultHandler = new DeleteMmidResultHandler(this);

			RequestThread workerThread = new RequestThread(this, resultHandler);
			workerThread.start();

		} else {
			set1.setMessage(AppStrings.networkErrorMessage);
			set1.show();
		}
	}

}
