/*
 * Finishes the payment preview on the UI thread. It dismisses the progress dialog, then either
 * shows the worker's error text or fills the confirmation panel from the entered values and the
 * server's tagged reply. It reads errorMessage and response from the shared payment activity, so
 * the worker has to set both before it sends its message.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Runs on the UI thread. An empty errorMessage means the preview succeeded, and then the input
 * panel is swapped for the confirmation panel.
 */
class ECashPaymentPreviewHandler extends Handler {
    final  ECashPaymentPreviewClickListener listener;

    ECashPaymentPreviewHandler(ECashPaymentPreviewClickListener l) {
        listener = l;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Dismissed before the branch, so the error path and the success path both end with the
        // dialog closed.
        listener.payment.progressDialog.dismiss();
        if (listener.payment.errorMessage.length() > 0) {
            listener.alertBuilder.setMessage(listener.payment.errorMessage);
            listener.alertBuilder.show();
        } else {
            // These values feed buildSubmitRequest: SCROLLID goes in as TSCROLLID and BKAC as the
            // bank account.
            listener.payment.scrollId = BankActivity.parseTagValueChecked(listener.payment.response, "SCROLLID");
            // Tag names are looked up in upper case because the preview thread upper-cased the
            // whole response, so every value copied from it is upper case too.
            listener.payment.inputLayout.setVisibility(View.GONE);
            listener.payment.confirmLayout.setVisibility(View.VISIBLE);
            // The confirmation panel echoes the user's own input fields and the spinner's chosen
            // item as they stand when this message arrives.
            listener.payment.amountView.setText(listener.payment.amountInput.getText().toString());
            listener.payment.recipientView.setText(listener.payment.recipientAccountInput.getText().toString());
            listener.payment.accountView.setText(listener.payment.accountSpinner.getSelectedItem().toString());
            listener.payment.particularsView.setText(listener.payment.particularsInput.getText().toString());
            listener.payment.bankIdView.setText(BankActivity.parseTagValueChecked(listener.payment.response, "BKID"));
            listener.payment. bankAccount = BankActivity.parseTagValueChecked(listener.payment.response, "BKAC");
            listener.payment.accountNameView.setText(BankActivity.parseTagValueChecked(listener.payment.response, "ACNAME"));
            listener.payment.mobileView.setText(BankActivity.parseTagValueChecked(listener.payment.response, "MOB"));
            // The server decides which pins are needed; this visibility also decides which fields
            // SubmitClickListener requires.
            if (BankActivity.parseTagValueChecked(listener.payment.response, "TPINTRN").equals("1"))
                listener.payment.tpinLayout.setVisibility(View.VISIBLE);
            else
                listener.payment.tpinLayout.setVisibility(View.GONE);
            // Only an OTPTRN of exactly "1" shows the email pin panel, together with an alert
            // saying the one-time code was sent; any other value hides the panel.
            if (BankActivity.parseTagValueChecked(listener.payment.response, "OTPTRN").equals("1")) {
                listener.payment.emailPinLayout.setVisibility(View.VISIBLE);
                listener.alertBuilder.setMessage("Otp sent to registered email id/ Phone number.");
                listener.alertBuilder.show();
            } else {
                listener.payment.emailPinLayout.setVisibility(View.GONE);
            }
        }
    }

}
