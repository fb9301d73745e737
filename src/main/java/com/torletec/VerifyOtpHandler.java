/*
 * On the UI thread, dismisses the progress dialog and shows either errorMessage in the plain alert
 * or the recovered ID in the finishing alert, whose OK closes the activity.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class VerifyOtpHandler extends Handler {

    final VerifyOtpClickListener listener;

    VerifyOtpHandler(final VerifyOtpClickListener listener) {
        this.listener = listener;
    }

    public void handleMessage(final Message msg) {
        this.listener.activity.progressDialog.dismiss();
        if (this.listener.activity.errorMessage.length() > 0) {
            this.listener.alertBuilder.setMessage(this.listener.activity.errorMessage);
            this.listener.alertBuilder.show();
        } else {
            // Parses LOGINUSERID from the responseXml the thread stored; the ID appears in upper
            // case because the response was upper-cased.
            this.listener.finishAlertBuilder.setMessage("Your Login User Id Is : " + BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "LOGINUSERID"));
            this.listener.finishAlertBuilder.show();
        }
    }
}
