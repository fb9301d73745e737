/*
 * Validates the account chosen in the spinner and checks for a network through the parent
 * activity. If both pass, it shows the progress dialog and starts FetchThread, which reports to a
 * ViewTransactionsResultHandler built on the UI thread. The chosen account is stored on the
 * activity before the network check, so it is set even when that check stops the search.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.StringIds;

/**
 * Handles the [Search] button: validates the selection and starts the fetch.
 */
class ViewTransactionsSearchClickListener implements android.view.View.OnClickListener {
	final viewtransactions activity;
	final Spinner spinner;
	final AlertDialog.Builder alertBuilder;
	final TextView message;
	final FrameLayout resultLayout;

	ViewTransactionsSearchClickListener(viewtransactions owner, Spinner accountSpinner, AlertDialog.Builder builder, TextView messageView, FrameLayout layout) {
		activity = owner;
		spinner = accountSpinner;
		alertBuilder = builder;
		message = messageView;
		resultLayout = layout;
	}

	public void onClick(View v) {
		Spinner spnAccounts = spinner;

		String selectedValue = spnAccounts.getSelectedItem().toString();
		// The spinner row is compared case-insensitively with the select_prompt string. Choosing
		// that row counts as no selection, shows an alert and returns the focus to the spinner.
		if (selectedValue
				.equalsIgnoreCase(activity.getResources().getString(
						StringIds.select_prompt))) {
			alertBuilder.setMessage(StringIds.selectAccountMessage);
			alertBuilder.show();
			spnAccounts.requestFocus(0);
			return;
		}
		activity.selectedAccount = spinner.getSelectedItem().toString();	
		/* check if network is available */
		if (!BankActivity.isNetworkAvailable(activity.getParent())) {
			alertBuilder.setMessage(StringIds.noNetworkMessage);
			alertBuilder.show();
			return;
		}
		/* fetch the transactions */
		activity.progressDialog.show();
		final Handler handler = new ViewTransactionsResultHandler(this);
		final Thread httpCallThread = new FetchThread(this, handler);
		httpCallThread.start();
	}
}
