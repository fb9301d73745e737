/*
 * Validates the transfer entry form when the continue button is pressed and starts the charges
 * lookup. onClick checks the debit account choice, then the amount, bank code, account and account
 * type in that order, and shows one dialog per click for the first blank field. When every field
 * is filled and a network is available, it records the debit account, currency and transfer type
 * on the shared activity, shows its progress dialog and starts a ChargesThread. That thread's
 * ChargesHandler later reads the same fields back. The listener also holds every form and summary
 * view, so the thread and the handler can reach them through it.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

class ChargesClickListener implements View.OnClickListener{

	final rtgsefttransfer activity;
	final Spinner spinner;
	final AlertDialog.Builder dialogBuilder;

	/**
	 * Entry fields read here for validation and later by ChargesThread and ChargesHandler;
	 * particulars and beneficiary details are never checked for blank text.
	 */
	final EditText amountField;
	final EditText bankCodeField;
	final EditText accountField;
	final EditText accountTypeField;
	final RadioButton rtgsButton;
	final RadioButton neftButton;
	/**
	 * formLayout holds the entry form and resultLayout the confirmation panel, and ChargesHandler
	 * swaps their visibility.
	 */
	final FrameLayout formLayout;
	final FrameLayout resultLayout;
	final TextView messageView;
	final EditText particularsField;
	final EditText beneficiaryDetailsField;
	/**
	 * Summary views on the confirmation panel, filled by ChargesHandler once the charges come
	 * back.
	 */
	final TextView debitAccountView;
	final TextView transferTypeView;
	final TextView amountView;
	final TextView particularsView;
	final TextView bankCodeView;
	final TextView accountView;
	final TextView accountTypeView;
	final TextView detailsView;

	ChargesClickListener(rtgsefttransfer activity,Spinner spinner,AlertDialog.Builder dialogBuilder,EditText amountField,EditText bankCodeField,EditText accountField,EditText accountTypeField,RadioButton rtgsButton,RadioButton neftButton,FrameLayout formLayout,FrameLayout resultLayout,TextView messageView,EditText particularsField,EditText beneficiaryDetailsField,TextView debitAccountView, TextView transferTypeView,TextView amountView,TextView particularsView,TextView bankCodeView,TextView accountView, TextView accountTypeView,TextView detailsView){
		this.activity=activity;
		this.spinner=spinner;
		this.dialogBuilder=dialogBuilder;
		this.amountField=amountField;
		this.bankCodeField=bankCodeField;
		this.accountField=accountField;
		this.accountTypeField=accountTypeField;
		this.rtgsButton=rtgsButton;
		this.neftButton=neftButton;
		this.formLayout=formLayout;
		this.resultLayout=resultLayout;
		this.messageView=messageView;
		this.particularsField=particularsField;
		this.beneficiaryDetailsField=beneficiaryDetailsField;
		this.debitAccountView=debitAccountView;
		this.transferTypeView=transferTypeView;
		this.amountView=amountView;
		this.particularsView=particularsView;
		this.bankCodeView=bankCodeView;
		this.accountView=accountView;
		this.accountTypeView=accountTypeView;
		this.detailsView=detailsView;
	}

	@Override
	public void onClick(View v) {
		// The selected item's text is compared, ignoring case, with the select_prompt string, so
		// picking the prompt entry counts as no account chosen and clears debitAccount.
		if (spinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.select_prompt))) {
			dialogBuilder.setMessage(ResourceIds2.select_account_message);
			dialogBuilder.show();
			spinner.requestFocus(0);
			activity.debitAccount = "";
		} else {
			activity.debitAccount = spinner.getSelectedItem().toString();
			// The currency is looked up by spinner position, so operativeCurrencies must line up
			// index for index with the operativeAccounts list behind the spinner adapter.
			activity.currencyCode = BankActivity.operativeCurrencies.get(spinner.getSelectedItemPosition());
			// Only an empty amount is rejected here; the raw text goes to the server as TRNAMOUNT
			// and is parsed as a number later, in ChargesHandler.
			if (amountField.getText().toString().length() == 0) {
				dialogBuilder.setMessage(ResourceIds2.enter_amount);
				dialogBuilder.show();
				amountField.requestFocus();
				activity.amount = "";
			} else if (bankCodeField.getText().toString().length() == 0) {
				dialogBuilder.setMessage(ResourceIds2.enter_bank_code);
				dialogBuilder.show();
				bankCodeField.requestFocus();
				activity.beneficiaryBankCode = "";
			} else if (accountField.getText().toString().length() == 0) {
				dialogBuilder.setMessage(ResourceIds2.enter_account);
				dialogBuilder.show();
				accountField.requestFocus();
				activity.beneficiaryAccount = "";
			} else if (accountTypeField.getText().toString().length() == 0) {
				dialogBuilder.setMessage(ResourceIds2.enter_account_type);
				dialogBuilder.show();
				accountTypeField.requestFocus();
				activity.beneficiaryAccountType = "";
			} else {
				// Each check sets transferType only when its button is on, so with neither checked
				// the previous value stays (an empty string after onCreate); if both were checked,
				// NEFT would be kept because it is assigned last.
				if (rtgsButton.isChecked()) {
					activity.transferType = "RTGS";
				}

				if (neftButton.isChecked()) {
					activity.transferType = "NEFT";
				}

				// Availability is tested against the parent activity; without a network no thread
				// is started and the progress dialog is never shown.
				if (!BankActivity.isNetworkAvailable(activity.getParent())) {
					dialogBuilder.setMessage(ResourceIds2.no_network);
					dialogBuilder.show();
				} else {
					activity.progressDialog.show();

					// The handler is created here on the UI thread, so its handleMessage runs on
					// that thread and may touch the views that the worker thread must not.
					Thread chargesThread = new ChargesThread(this,new ChargesHandler(this));
					chargesThread.start();
				}
			}
		}
	}
}
