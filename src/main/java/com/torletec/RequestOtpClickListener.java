/*
 * Checks the transfer form when the OTP-request button is pressed, then hands the request to a
 * background thread. onClick runs its checks in order: both spinners hold a real selection, the
 * debit and credit accounts differ, their currencies match, and an amount was typed. Each failure
 * shows a message through the shared dialog builder and returns early. When all checks pass, it
 * copies the choices into the activity's fields, shows the activity's progress dialog, and starts
 * a RequestOtpRequestThread. That thread later wakes a RequestOtpResultHandler, which updates the
 * views kept here.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import resources.StringIds;

/**
 * Holds the form and result views so that the worker thread and the result handler can reach them
 * through this one object after onClick has returned.
 */
class RequestOtpClickListener implements View.OnClickListener {

	public final FrameLayout formLayout;
	public final FrameLayout resultLayout;
	public final TextView statusView;
	public final TextView debitAccountView;
	public final TextView creditAccountView;
	public final TextView amountView;
	public final TextView remarksView;
	public final EditText amountField;
	public final EditText remarksField;
	public final EditText submitAmountField;
	public final TableLayout otpTable;
	public final TextView summaryView;
	public final AlertDialog.Builder dialogBuilder;
	public final Spinner fromAccountSpinner;
	public final Spinner toAccountSpinner;
	/**
	 * Activity whose package-private fields carry the transaction state that buildRequestXml reads
	 * and the result handler displays.
	 */
	final tpttransaction activity;

	RequestOtpClickListener(tpttransaction activity,
			Spinner fromAccountSpinner, AlertDialog.Builder dialogBuilder,
			Spinner toAccountSpinner, EditText amountField,
			EditText remarksField, FrameLayout formLayout,
			FrameLayout resultLayout, TextView statusView,
			TextView debitAccountView, TextView creditAccountView,
			TextView amountView, TextView remarksView,
			EditText submitAmountField, TableLayout otpTable,
			TextView summaryView) {
		this.activity = activity;
		this.fromAccountSpinner = fromAccountSpinner;
		this.dialogBuilder = dialogBuilder;
		this.toAccountSpinner = toAccountSpinner;
		this.amountField = amountField;
		this.remarksField = remarksField;
		this.formLayout = formLayout;
		this.resultLayout = resultLayout;
		this.statusView = statusView;
		this.debitAccountView = debitAccountView;
		this.creditAccountView = creditAccountView;
		this.amountView = amountView;
		this.remarksView = remarksView;
		this.submitAmountField = submitAmountField;
		this.otpTable = otpTable;
		this.summaryView = summaryView;
	}

	@Override
	public void onClick(View v) {
		// The prompt entry is detected by comparing its text, ignoring case, with the prompt
		// string resource, so any entry with that text counts as no selection.
		if (this.fromAccountSpinner.getSelectedItem().toString().equalsIgnoreCase(this.activity.getResources().getString(StringIds.selectAccountPrompt))) {
			this.dialogBuilder.setMessage(StringIds.accountNotSelectedMessage);
			this.dialogBuilder.show();
			this.fromAccountSpinner.requestFocus(0);
			// Clears the stored debit account so that a value from an earlier attempt does not
			// stay behind.
			this.activity.debitAccount = "";
			return;
		}

		if (this.toAccountSpinner.getSelectedItem().toString().equalsIgnoreCase(this.activity.getResources().getString(StringIds.selectAccountPrompt))) {
			this.dialogBuilder.setMessage(StringIds.accountNotSelectedMessage);
			this.dialogBuilder.show();
			this.toAccountSpinner.requestFocus(0);
			this.activity.creditAccount = "";
			return;
		}

		this.activity.debitAccount = this.fromAccountSpinner.getSelectedItem().toString();
		// operativeCurrencies is read at the spinner's position, so it must stay parallel to
		// operativeAccounts, which fills this spinner in onCreate.
		this.activity.currencyCode = BankActivity.operativeCurrencies.get(this.fromAccountSpinner.getSelectedItemPosition());

		this.activity.creditAccount = this.toAccountSpinner.getSelectedItem().toString();
		// beneficiaryNames is read the same way and must stay parallel to beneficiaryAccounts,
		// which fills the credit spinner.
		this.activity.creditAccountName = BankActivity.beneficiaryNames.get(this.toAccountSpinner.getSelectedItemPosition());

		if (this.activity.debitAccount.equalsIgnoreCase(this.activity.creditAccount)) {
			this.dialogBuilder.setMessage(StringIds.sameAccountMessage);
			this.dialogBuilder.show();
			this.toAccountSpinner.requestFocus();
			return;
		}

		// The debit currency is compared, ignoring case, with the beneficiary currency at the
		// credit spinner's position, and a transfer is only allowed within one currency.
		if (!BankActivity.operativeCurrencies.get(this.fromAccountSpinner.getSelectedItemPosition()).equalsIgnoreCase(BankActivity.beneficiaryCurrencies.get(this.toAccountSpinner.getSelectedItemPosition()))) {
			this.dialogBuilder.setMessage(StringIds.currencyMismatchMessage);
			this.dialogBuilder.show();
			this.toAccountSpinner.requestFocus();
			return;
		}

		// Only an empty field is rejected here, and the result handler later parses this text with
		// Double.parseDouble.
		if (this.amountField.getText().toString().length() == 0) {
			this.dialogBuilder.setMessage(StringIds.amountRequiredMessage);
			this.dialogBuilder.show();
			this.amountField.requestFocus();
			this.activity.amount = "";
			return;
		}

		this.activity.amount = this.amountField.getText().toString();

		this.activity.remarks = this.remarksField.getText().toString();

		// The progress dialog cannot be cancelled; the result handler dismisses it when the
		// worker's message arrives.
		this.activity.progressDialog.show();

		// The handler is created on the UI thread, so its handleMessage runs there and may touch
		// views, while the worker thread only sends it an empty message.
		Handler handler = new RequestOtpResultHandler(this);

		new RequestOtpRequestThread(this, handler).start();
	}
}
