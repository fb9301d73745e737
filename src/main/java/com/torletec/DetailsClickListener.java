/*
 * Checks the other-bank transfer form when its button is clicked and, if every check passes,
 * starts a background lookup of the recipient bank details. The listener holds the activity, the
 * input widgets and the read-only confirmation views, and DetailsRequestThread and
 * DetailsResultHandler reach all of them through this object. onClick runs its checks in a fixed
 * order and stops at the first failure with an alert, so one click reports at most one problem.
 * Spinner selections are copied into the activity fields before the request. The typed recipient,
 * amount and particulars text is copied only after a successful reply.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import resources.StringIds;

class DetailsClickListener implements View.OnClickListener {
	/**
	 * Activity whose package-visible fields carry the transfer state; the worker thread writes the
	 * reply into it and the handler reads it back.
	 */
	final otherbanktransfer transfer;

	final Spinner debitSpinner;

	final AlertDialog.Builder alertBuilder;

	final Spinner docTypeSpinner;

	final EditText recipientBicField;

	final EditText recipientAccountField;

	final EditText recipientNameField;

	final EditText amountField;

	final EditText particularsField;

	final EditText payerTaxField;

	final EditText recipientTaxField;

	/**
	 * Shows the latest error text; it is cleared before each request and set by the handler on
	 * failure.
	 */
	final TextView messageView;

	/**
	 * Only one of the two layouts is visible at a time: the handler shows resultLayout after a
	 * successful lookup and shows inputLayout again on failure.
	 */
	final FrameLayout inputLayout;

	final FrameLayout resultLayout;

	/**
	 * Confirmation views, filled by DetailsResultHandler from the activity fields after a
	 * successful reply.
	 */
	final TextView debitAccountView;

	final TextView docTypeView;

	final TextView recipientBicView;

	final TextView accountDetailsView;

	final TextView recipientAccountView;

	final TextView recipientNameView;

	final TextView amountView;

	final TextView particularsView;

	final TextView payerTaxView;

	final TextView recipientTaxView;

	/**
	 * TPIN entry on the confirmation screen; it gets focus once the details are shown.
	 */
	final EditText tpinField;

	/**
	 * Stores the references only. onClick, the worker thread or the handler uses every argument
	 * later, so none may be null.
	 */
	DetailsClickListener(final otherbanktransfer transfer, final Spinner debitSpinner, final AlertDialog.Builder alertBuilder,
			final Spinner docTypeSpinner, final EditText recipientBicField, final EditText recipientAccountField,
			final EditText recipientNameField, final EditText amountField, final EditText particularsField,
			final EditText payerTaxField, final EditText recipientTaxField, final TextView messageView,
			final FrameLayout inputLayout, final FrameLayout resultLayout, final TextView debitAccountView,
			final TextView docTypeView, final TextView recipientBicView, final TextView accountDetailsView,
			final TextView recipientAccountView, final TextView recipientNameView, final TextView amountView,
			final TextView particularsView, final TextView payerTaxView, final TextView recipientTaxView,
			final EditText tpinField) {
		this.transfer = transfer;
		this.debitSpinner = debitSpinner;
		this.alertBuilder = alertBuilder;
		this.docTypeSpinner = docTypeSpinner;
		this.recipientBicField = recipientBicField;
		this.recipientAccountField = recipientAccountField;
		this.recipientNameField = recipientNameField;
		this.amountField = amountField;
		this.particularsField = particularsField;
		this.payerTaxField = payerTaxField;
		this.recipientTaxField = recipientTaxField;
		this.messageView = messageView;
		this.inputLayout = inputLayout;
		this.resultLayout = resultLayout;
		this.debitAccountView = debitAccountView;
		this.docTypeView = docTypeView;
		this.recipientBicView = recipientBicView;
		this.accountDetailsView = accountDetailsView;
		this.recipientAccountView = recipientAccountView;
		this.recipientNameView = recipientNameView;
		this.amountView = amountView;
		this.particularsView = particularsView;
		this.payerTaxView = payerTaxView;
		this.recipientTaxView = recipientTaxView;
		this.tpinField = tpinField;
	}
	
	public void onClick(final View v) {
		// The placeholder entry is found by comparing its text case-insensitively with the
		// selectPrompt string, so it must carry exactly that text; a match also clears any debit
		// account kept from an earlier click.
		if (this.debitSpinner.getSelectedItem().toString().equalsIgnoreCase(this.transfer.getResources().getString(StringIds.selectPrompt))) {
			this.alertBuilder.setMessage(StringIds.selectDebitAccount);
			this.alertBuilder.show();
			this.debitSpinner.requestFocus(0);
			this.transfer.debitAccount = "";
			return;
		}
		this.transfer.debitAccount = this.debitSpinner.getSelectedItem().toString();
		// operativeCurrencies is read at the same position as the account spinner, whose adapter
		// is built from operativeAccounts, so the two lists must stay aligned entry for entry.
		this.transfer.currencyCode = BankActivity.operativeCurrencies.get(this.debitSpinner.getSelectedItemPosition());
		if (this.docTypeSpinner.getSelectedItem().toString().equalsIgnoreCase(this.transfer.getResources().getString(StringIds.selectPrompt))) {
			this.alertBuilder.setMessage(StringIds.selectDocType);
			this.alertBuilder.show();
			this.docTypeSpinner.requestFocus(0);
			this.transfer.docTypeCode = "";
			this.transfer.docTypeDescription = "";
			return;
		}
		this.transfer.docTypeDescription = this.docTypeSpinner.getSelectedItem().toString();
		// docTypeCodes mirrors docTypeDescriptions. Index 0 holds the prompt with code "0", and a
		// selection at position 2 yields the code loaded from CODE2.
		int selectedDocType = this.docTypeSpinner.getSelectedItemPosition();
		this.transfer.docTypeCode = BankActivity.docTypeCodes.get(selectedDocType);
		// Only an empty field is rejected; text of spaces passes. Each failing check clears the
		// matching activity field, so a value from an earlier lookup is not kept.
		if (this.recipientBicField.getText().toString().length() == 0) {
			this.alertBuilder.setMessage(StringIds.enterBic);
			this.alertBuilder.show();
			this.recipientBicField.requestFocus();
			this.transfer.recipientBic = "";
			return;
		}
		if (this.recipientAccountField.getText().toString().length() == 0) {
			this.alertBuilder.setMessage(StringIds.enterAccountNumber);
			this.alertBuilder.show();
			this.recipientAccountField.requestFocus();
			this.transfer.recipientAccount = "";
			return;
		}
		if (this.recipientNameField.getText().toString().length() == 0) {
			this.alertBuilder.setMessage(StringIds.enterRecipientName);
			this.alertBuilder.show();
			this.recipientNameField.requestFocus();
			this.transfer.recipientName = "";
			return;
		}
		if (this.amountField.getText().toString().length() == 0) {
			this.alertBuilder.setMessage(StringIds.enterAmount);
			this.alertBuilder.show();
			this.amountField.requestFocus();
			this.transfer.amount = "";
			return;
		}
		if (this.particularsField.getText().toString().length() == 0) {
			this.alertBuilder.setMessage(StringIds.enterParticulars);
			this.alertBuilder.show();
			this.particularsField.requestFocus();
			this.transfer.particulars = "";
			return;
		}
		if (this.payerTaxField.getText().toString().length() == 0) {
			this.alertBuilder.setMessage(StringIds.enterPayerTaxNo);
			this.alertBuilder.show();
			this.payerTaxField.requestFocus();
			this.transfer.payerTaxNo = "";
			return;
		}
		if (this.recipientTaxField.getText().toString().length() == 0) {
			this.alertBuilder.setMessage(StringIds.enterRecipientTaxNo);
			this.alertBuilder.show();
			this.recipientTaxField.requestFocus();
			this.transfer.recipientTaxNo = "";
			return;
		}
		// Network availability is checked only after all input checks pass, and a failure here
		// leaves the activity fields as they are.
		if (!otherbanktransfer.isNetworkAvailable(this.transfer)) {
			this.alertBuilder.setMessage(StringIds.noNetwork);
			this.alertBuilder.show();
			return;
		}
		// The progress dialog opens before the thread starts. The worker sends one empty message
		// on each return path and each caught exception, and DetailsResultHandler closes the
		// dialog when it handles that message.
		this.messageView.setText("");
		this.transfer.progressDialog.show();
		// The handler is built here on the UI thread, so its messages are delivered on that
		// thread's Looper; the worker gets both this listener and the handler.
		DetailsResultHandler detailsResultHandler = new DetailsResultHandler(this);
		DetailsRequestThread detailsRequestThread = new DetailsRequestThread(this, detailsResultHandler);
		detailsRequestThread.start();
	}
}
