/*
 * Applies the pay-to-phone confirmation result on the thread that created it. Both outcomes
 * dismiss the progress dialog, return to the form layout, reset the account and bank spinners to
 * their first entry, and clear the mobile, amount, PIN and summary fields. They differ only in the
 * message shown.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.resources.ResourceIds2;

class PayToPhoneConfirmHandler extends Handler {
    final PayToPhoneConfirmClickListener listener;

    PayToPhoneConfirmHandler(PayToPhoneConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message message) {
        listener.activity.progressDialog.dismiss();
        // A non-empty errorMessage, written by PayToPhoneConfirmThread, is the failure signal and
        // is shown as is.
        if (listener.activity.errorMessage.length() > 0) {
            listener.formLayout.setVisibility(View.VISIBLE);
            listener.resultLayout.setVisibility(View.GONE);
            listener.activity.accountSpinner.setSelection(0);
            listener.activity.mobileField.setText("");
            listener.activity.amountField.setText("");
            listener.activity.bankSpinner.setSelection(0);
            listener.debitAccountView.setText("");
            listener.mobileView.setText("");
            listener.amountView.setText("");
            listener.activity.tpinField.setText("");
            listener.activity.emailPinField.setText("");
            listener.builder.setMessage(listener.activity.errorMessage);
            listener.builder.show();
            return;
        }
        listener.formLayout.setVisibility(View.VISIBLE);
        listener.resultLayout.setVisibility(View.GONE);
        listener.activity.accountSpinner.setSelection(0);
        listener.activity.mobileField.setText("");
        listener.activity.amountField.setText("");
        listener.activity.bankSpinner.setSelection(0);
        listener.debitAccountView.setText("");
        listener.mobileView.setText("");
        listener.amountView.setText("");
        listener.activity.tpinField.setText("");
        listener.activity.emailPinField.setText("");

        // On success errorMessage is overwritten with the success string, a space and scrollId;
        // for example, scrollId 7 gives the string followed by " 7". The thread clears it again on
        // its next run, after building the request.
        listener.activity.errorMessage = listener.activity.getResources().getString(ResourceIds2.paymentSuccessMessage) + " " + listener.activity.scrollId;

        listener.builder.setMessage(listener.activity.errorMessage);
        listener.builder.show();
    }
}
