/*
 * Checks the e-cash payment form before a preview. The account must be chosen and the recipient
 * and amount filled in. If so, it shows the progress dialog and starts the preview thread with a
 * handler tied to this listener.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

import app.resources.ResourceIds2;

class ECashPaymentPreviewClickListener implements View.OnClickListener {
    final eCashPayment payment;
    final AlertDialog.Builder alertBuilder;

    ECashPaymentPreviewClickListener(eCashPayment activity, AlertDialog.Builder builder) {
        this.payment = activity;
        this.alertBuilder = builder;
    }

    @Override
    public void onClick(View v) {
        // Position 0 is the spinner's placeholder entry, so it counts as no account chosen.
        if (payment.accountSpinner.getSelectedItemPosition() == 0) {
            alertBuilder.setMessage(ResourceIds2.selectAccountMessage);
            alertBuilder.show();
        } else if (payment.recipientAccountInput.getText().toString().equals("")) {
            alertBuilder.setMessage(ResourceIds2.enterRecipientMessage);
            alertBuilder.show();
        } else if (payment.amountInput.getText().toString().equals("")) {
            alertBuilder.setMessage(ResourceIds2.enterAmountMessage);
            alertBuilder.show();
        } else {
            // The dialog is shown before the thread starts. The preview handler is the one that
            // dismisses it.
            payment.progressDialog.show();
            Handler handler = new ECashPaymentPreviewHandler(this);
            Thread thread = new ECashPaymentPreviewThread(this, handler);
            thread.start();

        }
    }
}
