/*
 * Runs on the UI thread after SendOtpThread posts its message. It dismisses the progress dialog,
 * then either shows errorMessage or switches the screen from the input fields to OTP entry.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SendOtpHandler extends Handler {

    final SendOtpClickListener listener;

    SendOtpHandler(final SendOtpClickListener listener) {
        this.listener = listener;
    }

    public void handleMessage(final Message msg) {
        this.listener.activity.progressDialog.dismiss();
        // The message content is ignored; the outcome is read from the shared errorMessage, which
        // the thread sets before posting.
        if (this.listener.activity.errorMessage.length() > 0) {
            this.listener.alertBuilder.setMessage(this.listener.activity.errorMessage);
            this.listener.alertBuilder.show();
        } else {
            this.listener.activity.inputLayout.setVisibility(View.GONE);
            this.listener.activity.otpLayout.setVisibility(View.VISIBLE);
            this.listener.alertBuilder.setMessage("OTP Send to register mobile number");
            this.listener.alertBuilder.show();
        }
    }
}
