/*
 * Handles the statement submit button. It checks the account choice, then each date, then the
 * network, and only then shows the progress dialog and starts the enquiry thread. The thread and
 * the result handler both reach the activity and the views held in this listener's fields.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.StringIds;

class TransactionStatementSubmitListener implements View.OnClickListener {
	final transactionstatement outer;
	final Spinner spinner;
	final AlertDialog.Builder builder;
	final TextView summaryView;
	final EditText isinField;
	final FrameLayout errorLayout;
	final FrameLayout resultLayout;

	TransactionStatementSubmitListener(transactionstatement outer, Spinner spinner, AlertDialog.Builder builder,
			TextView summaryView, EditText isinField, FrameLayout errorLayout,
			FrameLayout resultLayout) {
		this.outer = outer;
		this.spinner = spinner;
		this.builder = builder;
		this.summaryView = summaryView;
		this.isinField = isinField;
		this.errorLayout = errorLayout;
		this.resultLayout = resultLayout;
	}

	@Override
	public void onClick(View v) 
	{

		// Choosing the placeholder entry, matched by text ignoring case, stops the submit and puts
		// focus back on the spinner.
		if(spinner.getSelectedItem().toString().equalsIgnoreCase(outer.getResources().getString(StringIds.accountPlaceholder)))
		{

			builder.setMessage(StringIds.accountNotSelected);builder.show();
			spinner.requestFocus(0);
			return;
		}


		// Each check returns after its alert, so only the first missing input is reported.
		if(outer.fromDateField.getText().toString().length()==0)
		{

			builder.setMessage(StringIds.fromDateMissing);builder.show();
			outer.fromDateField.requestFocus(0);
			return;
		}


		if(outer.toDateField.getText().toString().length()==0)
		{

			builder.setMessage(StringIds.toDateMissing);builder.show();
			outer.toDateField.requestFocus(0);
			return;
		}



		if(!BankActivity.isNetworkAvailable(outer.getParent()))
		{
			builder.setMessage(StringIds.networkUnavailable);builder.show();
			return;
		}

		else
		{
			outer.progressDialog.show();

			// Created here on the UI thread, so its handleMessage runs on that thread when the
			// enquiry thread sends its message.
			final Handler handler = new TransactionStatementResultHandler(this);

			Thread thread = new TransactionStatementEnquiryThread(this, handler);
			thread.start();
		}
	}

}
