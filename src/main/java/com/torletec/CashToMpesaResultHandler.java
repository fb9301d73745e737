/*
 * Applies the outcome of a transfer preview request to the screen once the worker thread has
 * posted its message. It dismisses the progress dialog, then either restores the entry form and
 * clears every transaction field on activity, or copies the previewed values into the confirmation
 * views and switches to the OTP layout. The OTP table is shown only when smsSent or emailSent
 * equals "1", ignoring case.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class CashToMpesaResultHandler extends Handler {

    private final CashToMpesaTransferClickListener listener;

    CashToMpesaResultHandler(CashToMpesaTransferClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        listener.activity.progressDialog.dismiss();

        // success is set true only on the transfer thread's RESULTCODE "0" path, so any error,
        // including an exception, lands here and shows statusMessage.
        if (!listener.activity.success) {

            listener.otpLayout.setVisibility(View.GONE);
            listener.formLayout.setVisibility(View.VISIBLE);

            listener.activity.mnoName = "";
            listener.activity.mnoCode = "";
            listener.activity.currency = "";
            listener.activity.dracNo = "";
            listener.activity.mpesaMobileNo = "";
            listener.activity.amount = "";
            listener.activity.reference = "";
            listener.activity.emailSent = "";
            listener.activity.smsSent = "";
            listener.activity.scrollId = "";

            listener.activity.otpRequired = false;

            listener.activity.messageView.setText(listener.activity.statusMessage);

        } else {

            listener.mnoView.setText(listener.activity.mnoName);
            listener.dracView.setText(listener.activity.dracNo);
            listener.mobileView.setText(listener.activity.mpesaMobileNo);
            listener.amountView.setText(listener.activity.amount);
            listener.referenceView.setText(listener.activity.reference);

            // The controls are reset only after their values were copied into the views, so the
            // activity fields still hold the chosen transaction.
            listener.mnoSpinner.setSelection(0);
            listener.accountSpinner.setSelection(0);

            listener.tpinField.setText("");
            listener.emailPinField.setText("");

            listener.formLayout.setVisibility(View.GONE);
            listener.otpLayout.setVisibility(View.VISIBLE);

            listener.tpinField.requestFocus(0);

            if (listener.activity.smsSent.equalsIgnoreCase("1") || listener.activity.emailSent.equalsIgnoreCase("1")) {

                System.out.println("SMS/Email " + listener.activity.smsSent + " : " + listener.activity.emailSent);
                // With both flags "1" the text built below reads "** OTP Sent To  : SMS  : Email";
                // with only SMS it ends after " : SMS ".
                String smsMessage = "** OTP Sent To ";
                if (listener.activity.smsSent.equalsIgnoreCase("1")) {
                    smsMessage += " : SMS ";
                }
                if (listener.activity.emailSent.equalsIgnoreCase("1")) {
                    smsMessage += " : Email";
                }
                Toast.makeText(listener.activity, smsMessage, Toast.LENGTH_SHORT).show();
                listener.otpTable.setVisibility(View.VISIBLE);
                listener.activity.otpRequired = true;
                listener.activity.messageView.setText(smsMessage);

            } else {
                System.out.println("SMS/Email " + listener.activity.smsSent + " : " + listener.activity.emailSent);
                listener.otpTable.setVisibility(View.GONE);
                listener.activity.otpRequired = false;
                listener.activity.messageView.setText("");
            }

            // Cleared after use so that a true value from this request cannot send a later message
            // into the success branch.
            listener.activity.success = false;
        }
    }
}
