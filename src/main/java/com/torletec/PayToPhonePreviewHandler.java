/*
 * Applies the outcome of a pay-to-phone preview request to the screen once the worker thread
 * signals that it is done. It ignores the message contents and reads everything from the activity.
 * A non-empty error message sends the user back to the form. Otherwise the confirmation panel is
 * filled, the shared static bank lists are rebuilt from the response, and the OTP row is shown or
 * hidden according to the delivery flags.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import app.resources.ResourceIds2;

class PayToPhonePreviewHandler extends Handler {
    final PayToPhonePreviewClickListener listener;

    PayToPhonePreviewHandler(PayToPhonePreviewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message message) {
        // The dialog is dismissed first so the progress dialog closes on both the error path and
        // the success path.
        listener.activity.progressDialog.dismiss();
        // The thread leaves errorMessage empty only when the result code is "0".
        if (listener.activity.errorMessage.length() > 0) {
            listener.formLayout.setVisibility(View.VISIBLE);
            listener.resultLayout.setVisibility(View.GONE);
            listener.builder.setMessage(listener.activity.errorMessage);
            listener.builder.show();
            return;
        }
        listener.activity.resultText.setText("");
        listener.activity.toggleTableVisibility(listener.activity.resultText, listener.activity.detailsTable);
        listener.formLayout.setVisibility(View.GONE);
        listener.resultLayout.setVisibility(View.VISIBLE);
        listener.debitAccountView.setText(listener.activity.debitAccount);
        listener.mobileView.setText(listener.activity.mobileNumber);
        listener.amountView.setText(listener.activity.amount);
        listener.activity.tpinField.setText("");
        listener.activity.tpinField.requestFocus(0);

        // These lists are static on BankActivity and therefore shared. Index 0 holds the
        // placeholder, code "0" paired with the select-bank prompt, so bank j lands at index j.
        BankActivity.bankCodes.clear();
        BankActivity.bankCodes.add(0, "0");

        BankActivity.bankNames.clear();
        BankActivity.bankNames.add(0, listener.activity.getResources().getString(ResourceIds2.selectBank));
        int i = 0;
        // A missing or non-numeric BNKCOUNT leaves i at 0, so the lists end up holding only the
        // placeholder.
        try {
            i = Integer.parseInt(BankActivity.parseTagValueChecked(listener.activity.responseXml, "BNKCOUNT"));
        } catch (Exception ignored) {
        }
        // The loop runs for j = 1..i and finishes inside the j > i branch. For BNKCOUNT 2 the
        // codes become "0", BCODE1, BCODE2 and the names become prompt, BNAME1, BNAME2; the loop
        // then exits at j = 3.
        for (int j = 1; ; j++) {
            if (j > i) {
                listener.activity.bankAdapter.notifyDataSetChanged();
                listener.activity.bankSpinner.setAdapter(listener.activity.bankAdapter);

                // A flag counts only when it equals "1", ignoring case. With both flags set, the
                // toast reads "** OTP Sent To : - SMS  - Email".
                if (listener.activity.smsSent.equalsIgnoreCase("1")
                        || listener.activity.emailSent.equalsIgnoreCase("1")) {
                    String text = "** OTP Sent To : ";
                    if (listener.activity.smsSent.equalsIgnoreCase("1")) {
                        text += "- SMS ";
                    }
                    if (listener.activity.emailSent.equalsIgnoreCase("1")) {
                        text += " - Email";
                    }
                    Toast.makeText(listener.activity, text, Toast.LENGTH_SHORT).show();
                    listener.otpTable.setVisibility(View.VISIBLE);
                    // otpRequired records that the OTP row was shown, so the next step needs a
                    // code.
                    listener.activity.otpRequired = true;
                } else {
                    listener.otpTable.setVisibility(View.GONE);
                    listener.activity.otpRequired = false;
                }

                return;
            }
            BankActivity.bankCodes.add(j, BankActivity.parseTagValueChecked(listener.activity.responseXml, "BCODE" + j));

            BankActivity.bankNames.add(j, BankActivity.parseTagValueChecked(listener.activity.responseXml, "BNAME" + j));
        }
    }
}
