/*
 * Applies the lookup result on the thread that created it, which is the UI thread in
 * DetailsClickListener. It ignores the message contents and acts on transfer.success. On failure
 * it restores the input layout and reports transfer.message both inline and in an alert. On
 * success it copies the form into the activity fields, fills the confirmation views, empties the
 * form and switches to the result layout.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class DetailsResultHandler extends Handler {
	final DetailsClickListener listener;

	DetailsResultHandler(final DetailsClickListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void handleMessage(final Message msg) {
		// The dialog opened in onClick is closed first, so it closes on both outcomes.
		this.listener.transfer.progressDialog.dismiss();
		if (!this.listener.transfer.success) {
			this.listener.inputLayout.setVisibility(View.VISIBLE);
			this.listener.resultLayout.setVisibility(View.GONE);
			this.listener.messageView.setText(this.listener.transfer.message);
			this.listener.alertBuilder.setMessage(this.listener.transfer.message);
			this.listener.alertBuilder.show();
			return;
		}
		// Typed values are stored in the activity only at this point, after the server has
		// confirmed the BIC, so a failed lookup leaves the stored values unchanged.
		this.listener.transfer.recipientBic = this.listener.recipientBicField.getText().toString();
		this.listener.transfer.recipientAccount = this.listener.recipientAccountField.getText().toString();
		this.listener.transfer.recipientName = this.listener.recipientNameField.getText().toString();
		this.listener.transfer.amount = this.listener.amountField.getText().toString();
		this.listener.transfer.particulars = this.listener.particularsField.getText().toString();
		// The payer tax number is taken from taxId, the value onCreate puts in the disabled field.
		this.listener.transfer.payerTaxNo = BankActivity.taxId; 
		this.listener.transfer.recipientTaxNo = this.listener.recipientTaxField.getText().toString();
		this.listener.debitAccountView.setText(this.listener.transfer.debitAccount);
		this.listener.docTypeView.setText(this.listener.transfer.docTypeDescription);
		this.listener.recipientBicView.setText(this.listener.transfer.recipientBic);
		this.listener.accountDetailsView.setText(this.listener.transfer.accountDetails);
		this.listener.recipientAccountView.setText(this.listener.transfer.recipientAccount);
		this.listener.recipientNameView.setText(this.listener.transfer.recipientName);
		this.listener.amountView.setText(this.listener.transfer.amount);
		this.listener.particularsView.setText(this.listener.transfer.particulars);
		this.listener.payerTaxView.setText(this.listener.transfer.payerTaxNo);
		this.listener.recipientTaxView.setText(this.listener.transfer.recipientTaxNo);
		// The form is emptied only after the views are filled, since the activity fields already
		// hold copies of the text.
		this.listener.recipientBicField.setText("");
		this.listener.recipientAccountField.setText("");
		this.listener.recipientNameField.setText("");
		this.listener.amountField.setText("");
		this.listener.particularsField.setText("");
		this.listener.payerTaxField.setText("");
		this.listener.recipientTaxField.setText("");
		// Both spinners return to position 0, the placeholder entry.
		this.listener.debitSpinner.setSelection(0);
		this.listener.docTypeSpinner.setSelection(0);
		this.listener.inputLayout.setVisibility(View.GONE);
		this.listener.resultLayout.setVisibility(View.VISIBLE);
		// Focus moves to the TPIN field, the next input on the confirmation screen.
		this.listener.tpinField.requestFocus();
	}
}
