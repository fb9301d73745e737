/*
 * Runs on the UI thread when ChargesThread finishes and turns the activity's shared result fields
 * into screen changes. On failure it keeps the entry form up and shows resultMessage. On success
 * it copies the form text into the activity, computes totalAmount, fills the confirmation summary,
 * clears the form and shows the confirmation panel.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ChargesHandler extends Handler{

	final ChargesClickListener clickListener;

	ChargesHandler(ChargesClickListener clickListener){
		this.clickListener=clickListener;
	}

	@Override
	public void handleMessage(Message msg) {
		// Dismissed first, so that neither branch leaves the progress dialog on screen.
		clickListener.activity.progressDialog.dismiss();
		if (clickListener.activity.success == false) {
			clickListener.formLayout.setVisibility(View.VISIBLE);
			clickListener.resultLayout.setVisibility(View.GONE);
			clickListener.messageView.setText(clickListener.activity.resultMessage);
		} else {
			clickListener.activity.amount = clickListener.amountField.getText().toString();
			clickListener.activity.particulars = clickListener.particularsField.getText().toString();
			clickListener.activity.beneficiaryBankCode = clickListener.bankCodeField.getText().toString();
			clickListener.activity.beneficiaryAccount = clickListener.accountField.getText().toString();
			clickListener.activity.beneficiaryAccountType = clickListener.accountTypeField.getText().toString();
			clickListener.activity.beneficiaryDetails = clickListener.beneficiaryDetailsField.getText().toString();

			// The total is amount plus chargesAmount added as doubles and rendered with
			// String.valueOf, so an amount of 1000 with charges of 25 gives 1025.0;
			// buildTransferRequest sends this value as AMOUNT, so this branch must run before any
			// transfer.
			clickListener.activity.totalAmount = String.valueOf(Double.valueOf(clickListener.activity.amount) + Double.valueOf(clickListener.activity.chargesAmount));

			clickListener.debitAccountView.setText(clickListener.activity.debitAccount);
			clickListener.transferTypeView.setText(clickListener.activity.transferType);
			clickListener.amountView.setText(clickListener.activity.amount);
			clickListener.particularsView.setText(clickListener.activity.particulars);
			clickListener.bankCodeView.setText(clickListener.activity.beneficiaryBankCode);
			clickListener.accountView.setText(clickListener.activity.beneficiaryAccount);
			clickListener.accountTypeView.setText(clickListener.activity.beneficiaryAccountType);
			clickListener.detailsView.setText(clickListener.activity.beneficiaryDetails);

			clickListener.amountField.setText("");
			clickListener.particularsField.setText("");
			clickListener.bankCodeField.setText("");
			clickListener.accountField.setText("");
			clickListener.accountTypeField.setText("");
			clickListener.beneficiaryDetailsField.setText("");

			// The spinner goes back to position 0 so the next entry starts from the first item.
			clickListener.spinner.setSelection(0);

			clickListener.formLayout.setVisibility(View.GONE);
			clickListener.resultLayout.setVisibility(View.VISIBLE);

		}
	}
}
