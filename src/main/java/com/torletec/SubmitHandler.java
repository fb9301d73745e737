/*
 * Closes the payment screen's progress dialog when a submission result arrives, then shows a
 * success or error dialog based on that screen's response field.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class SubmitHandler extends Handler {
    final ECashPaymentSubmitClickListener listener;

    SubmitHandler(ECashPaymentSubmitClickListener l) {
        listener = l;

    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        listener.payment.progressDialog.dismiss();
        // Codes "0" and "-1" both count as success. Any other code, e.g. "5", shows errorMessage
        // instead, so both fields must be set before the message is sent.
        if (BankActivity.parseTagValueChecked(listener.payment.response, "RESULTCODE").equals("0") ||
                BankActivity.parseTagValueChecked(listener.payment.response, "RESULTCODE").equals("-1")) {
            // The debit account shown is the accountNumbers entry at the spinner's current
            // position.
            listener.finishBuilder.setMessage("eCash Payment Successfully Done From Account no : " + (String) listener.payment.accountNumbers.get(listener.payment.accountSpinner.getSelectedItemPosition())
                    + " To " + listener.payment.recipientAccountInput.getText().toString());
            listener.finishBuilder.show();
        } else {
            listener.alertBuilder.setMessage(listener.payment.errorMessage);
            listener.alertBuilder.show();
        }

    }
}
