/*
 * Finishes a buy-goods confirmation on the thread that created the handler: it closes the progress
 * dialog, puts the screen back to an empty input form and shows one message. The Message content
 * is ignored; the outcome is read from the activity's shared errorMessage field.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.resources.StringIds;

class ConfirmHandler extends Handler {

    private final BuyGoodsConfirmListener listener;

    ConfirmHandler(BuyGoodsConfirmListener listener) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so it must be
        // built on the UI thread for handleMessage to touch views.
        super();
        this.listener = listener;
    }

	@Override
	public void handleMessage(Message msg) {
		listener.activity.progressDialog.dismiss();						

		// A non-empty errorMessage is treated as failure and shown as is; an empty one is treated
		// as success. It must not be null here, which onCreate ensures by setting it to an empty
		// string.
		if (listener.activity.errorMessage.length() > 0) {
            listener.inputPanel.setVisibility(View.VISIBLE);
            listener.resultPanel.setVisibility(View.GONE);
            listener.activity.accountSpinner.setSelection(0);
            listener.activity.businessNoInput.setText("");
            listener.activity.amountInput.setText("");
            listener.dracNoView.setText("");
            listener.businessNameView.setText("");
            listener.businessNoView.setText("");
            listener.amountView.setText("");
            listener.activity.tpinInput.setText("");
            listener.activity.emailPinInput.setText(""); 
            listener.dialogBuilder.setMessage(listener.activity.errorMessage);
            listener.dialogBuilder.show();
		} else {
            listener.inputPanel.setVisibility(View.VISIBLE);
            listener.resultPanel.setVisibility(View.GONE);
            listener.activity.accountSpinner.setSelection(0);
            listener.activity.businessNoInput.setText("");
            listener.activity.amountInput.setText("");
            listener.dracNoView.setText("");
            listener.businessNameView.setText("");
            listener.businessNoView.setText("");
            listener.amountView.setText("");
            listener.activity.tpinInput.setText("");
            listener.activity.emailPinInput.setText("");
            // On success errorMessage is reused to carry the confirmation text: the
            // paymentDoneMessage string, a space, then the scrollId value.
            listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.paymentDoneMessage) +" "+ listener.activity.scrollId;
            listener.dialogBuilder.setMessage(listener.activity.errorMessage);
            listener.dialogBuilder.show();
		}
	}
}
