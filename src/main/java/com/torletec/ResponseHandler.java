/*
 * Applies the preview result on the UI thread after the request thread signals. On failure it
 * hides both frames, clears the activity's transaction fields and shows statusMessage. On success
 * it fills the confirm labels, formats the amount, switches to the confirm frame, and shows the
 * TPIN and OTP rows according to the response and the smsSent and emailSent flags, starting a
 * three-minute OTP countdown when either flag is "1". It ends by resetting requestSucceeded so the
 * next request starts from false.
 */
package com.torletec;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.text.DecimalFormat;

import app.resources.PreferenceHelper;

class ResponseHandler extends Handler {
    final RequestClickListener listener;

    ResponseHandler(RequestClickListener listener) {
        this.listener = listener;
    }

    public void handleMessage(Message msg) {
        // The dialog is dismissed first so it closes on both the failure and the success path.
        listener.activity.progressDialog.dismiss();

        //check that the request completed successfully
        if (!listener.activity.requestSucceeded) {
            listener.entryFrame.setVisibility(View.GONE);
            listener.confirmFrame.setVisibility(View.GONE);

            listener.activity.accountNumber = "";
            listener.activity.mobileNumber = "";
            listener.activity.amount = "";
            listener.activity.reference = "";
            listener.activity.smsSent = "";
            listener.activity.emailSent = "";
            listener.activity.scrollId = "";
            listener.activity.otpRequired = false;
            listener.activity.statusView.setText(listener.activity.statusMessage);

            return;
        }

        //now we have a succssfull preview response
        listener.accountLabel.setText(listener.activity.accountSpinner.getSelectedItem().toString());
        listener.mobileLabel.setText(listener.activity.mobileNumber);

        //Format the amount
        String amtpatt = PreferenceHelper.getString(listener.activity, "AMOUNTFORMAT", "");

        // The pattern comes from the stored AMOUNTFORMAT preference; with a pattern such as
        // "#,##0.00", an amount of "1500" is shown as "1,500.00".
        DecimalFormat decFormat = new DecimalFormat(amtpatt);

        listener.amountLabel.setText(decFormat.format(Double.parseDouble(listener.activity.amount)));
        listener.referenceLabel.setText(listener.activity.reference);
        // The spinner is reset only after its text has been copied to accountLabel, so the label
        // keeps the chosen account.
        listener.activity.accountSpinner.setSelection(0);
        listener.tpinInput.setText("");
        listener.activity.otpInput.setText("");
        listener.entryFrame.setVisibility(View.GONE);
        listener.confirmFrame.setVisibility(View.VISIBLE);

        //set visibility of tpin section
        if (BankActivity.parseTagValueChecked(listener.activity.responseXml, "TPINTRN").equals("1")) {
            listener.activity.pinTable.setVisibility(View.VISIBLE);
        } else {
            listener.activity.pinTable.setVisibility(View.GONE);
        }

        //set visibility of otp section
        if (listener.activity.smsSent.equalsIgnoreCase("1") || listener.activity.emailSent.equalsIgnoreCase("1")) {
            if (listener.activity.smsSent.equalsIgnoreCase("1")) {
                String sendTo = "** OTP Sent To " + " : SMS ";
            }

            if (listener.activity.emailSent.equalsIgnoreCase("1")) {
            }

            // The timer runs 180000 ms with 100 ms ticks, so about 1800 onTick calls keep the OTP
            // prompt shown for three minutes before onFinish clears it.
            listener.activity.countDownTimer = new OtpCountDownTimer(this, 180000, 100);
            listener.activity.countDownTimer.start();

            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");

            listener.activity.otpTable.setVisibility(View.VISIBLE);
            listener.activity.otpRequired = true;
        } else {
            listener.activity.otpTable.setVisibility(View.GONE);
            listener.activity.otpRequired = false;
            listener.activity.statusView.setText("");
        }

        // The flag is reset so that a later message is read as success only if the request thread
        // sets it again.
        listener.activity.requestSucceeded = false;
    }
}
