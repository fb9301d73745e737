/*
 * Applies a finished transfer's outcome on the handler's thread: it dismisses the progress dialog,
 * hides the input layout and writes transfer.message into the message view.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class OtherBankTransferResultHandler extends Handler {
	final OtherBankTransferClickListener listener;

	OtherBankTransferResultHandler(final OtherBankTransferClickListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void handleMessage(final Message msg) {
		this.listener.transfer.progressDialog.dismiss();
		// Only a failure clears the PIN field and shows the result layout; on success both layouts
		// end hidden and the PIN text stays.
		if (!this.listener.transfer.success) {
			this.listener.pinField.setText("");
			this.listener.inputLayout.setVisibility(View.GONE);
			this.listener.resultLayout.setVisibility(View.VISIBLE);
			this.listener.messageView.setText(this.listener.transfer.message);
			return;
		}
		this.listener.inputLayout.setVisibility(View.GONE);
		this.listener.resultLayout.setVisibility(View.GONE);
		this.listener.messageView.setText(this.listener.transfer.message); 
	}
}
