/*
 * Handles the submit button on the alerts screen. Without a network it shows the no-network
 * message through the shared alert builder and returns. Otherwise it shows the activity's progress
 * dialog and starts a ViewAlertsRequestThread paired with a ViewAlertsResponseHandler, both given
 * this listener.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.resources.ResourceIds2;

class ViewAlertsClickListener implements View.OnClickListener {

	final viewalerts activity;
	final AlertDialog.Builder builder;
	final TextView messageView;

	ViewAlertsClickListener(viewalerts activity,
			AlertDialog.Builder builder, TextView messageView) {
		this.activity = activity;
		this.builder = builder;
		this.messageView = messageView;
	}

	@Override
	public void onClick(View v) {
		if (!BankActivity.isNetworkAvailable(activity)) {
			builder.setMessage(ResourceIds2.noNetwork);
			builder.show();
			return;
		}

		// The dialog is shown before the worker thread starts, so it is already visible for the
		// whole request.
		activity.progressDialog.show();

		final Handler responseHandler = new ViewAlertsResponseHandler(this);
		(new ViewAlertsRequestThread(this, responseHandler)).start();
	}
}
