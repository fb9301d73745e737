/*
 * Handles the one message CardlessWithdrawThread sends after the cardless request ends, reading
 * the outcome from the activity's shared fields. On failure, it returns the user to the form,
 * clears every entered value and the OTP state, and shows statusMessage. On success, it fills the
 * summary and uses the SMS and email flags to decide whether the OTP row is needed. It then opens
 * the confirmation panel.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class OtpSentHandler extends Handler {

    final CashWithdrawSubmitListener listener;

    OtpSentHandler(CashWithdrawSubmitListener cli) {
        listener = cli;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dismissed first so the dialog closes whichever branch runs.
        listener.activity.progressDialog.dismiss();

        if (!listener.activity.successFlag) {
            listener.formLayout.setVisibility(View.VISIBLE);
            listener.otpLayout.setVisibility(View.GONE);
            listener.activity.otpRow.setVisibility(View.GONE);
            listener.activity.groupCode = "";
            listener.activity.groupName = "";
            listener.activity.amount = "";
            listener.activity.mobileNo = "";
            listener.activity.withdrawalType = "";
            listener.activity.agentId = "";
            listener.activity.currencyCode = "";
            listener.activity.tpin = "";
            listener.activity.emailPin = "";
            listener.activity.emailSent = "";
            listener.activity.smsSent = "";
            listener.activity.scrollId = "";
            // With otpRequired false, the Confirm button no longer demands the OTP field.
            listener.activity.otpRequired = false;
            listener.activity.statusView.setText(listener.activity.statusMessage);
        } else {
            listener.summaryGroupName.setText(listener.activity.groupName);
            listener.summaryAmount.setText(listener.activity.amount);
            listener.summaryMobile.setText(listener.activity.mobileNo);
            listener.summaryType.setText(listener.activity.withdrawalType);
            listener.summaryAgentId.setText(listener.activity.agentId);

            // An OTP is required when either channel reports "1". For example, smsSent "1" and
            // emailSent "0" produce the toast "** OTP Sent To :  - SMS " and show the OTP row.
            if (listener.activity.smsSent.equalsIgnoreCase("1") || listener.activity.emailSent.equalsIgnoreCase("1")) {
                String otpDestinations = "** OTP Sent To :  ";
                if (listener.activity.smsSent.equalsIgnoreCase("1"))
                    otpDestinations += "- SMS ";
                if (listener.activity.emailSent.equalsIgnoreCase("1"))
                    otpDestinations += " - Email";
                Toast.makeText(listener.activity, otpDestinations, Toast.LENGTH_SHORT).show();
                listener.activity.otpRow.setVisibility(View.VISIBLE);
                listener.activity.otpRequired = true;
            } else {
                listener.activity.otpRow.setVisibility(View.GONE);
                listener.activity.otpRequired = false;
            }

            listener.formLayout.setVisibility(View.GONE);
            listener.otpLayout.setVisibility(View.VISIBLE);
            listener.tpinField.requestFocus(0);
            listener.activity.statusView.setText("");
            // The flag is cleared once it has been read; the Confirm worker sets it again from its
            // own reply.
            listener.activity.successFlag = false;
        }
    }
}
