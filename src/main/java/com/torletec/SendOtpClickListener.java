/*
 * Validates the first step's input on the UI thread. If both fields are filled, it shows the
 * progress dialog and starts SendOtpThread with a SendOtpHandler that reports the outcome.
 */
package com.torletec;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import android.app.AlertDialog;

class SendOtpClickListener implements View.OnClickListener {

    final ForgetUserID activity;
    final AlertDialog.Builder alertBuilder;

    SendOtpClickListener(final ForgetUserID activity, final AlertDialog.Builder alertBuilder) {
        this.activity = activity;
        this.alertBuilder = alertBuilder;
    }

    public void onClick(final View v) {
        ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Account is checked before mobile, so only the first missing field is reported; only an
        // exactly empty string is rejected, so whitespace passes.
        if (this.activity.accountNoField.getText().toString().equals("")) {
            this.alertBuilder.setMessage("Please Enter Account No");
            this.alertBuilder.show();
        } else if (this.activity.mobileNoField.getText().toString().equals("")) {
            this.alertBuilder.setMessage("Please Enter Mobile Number");
            this.alertBuilder.show();
        } else {
            this.activity.progressDialog.show();
            // The handler is created here on the UI thread, so it binds to the main looper and
            // handleMessage may touch views.
            final SendOtpHandler handler = new SendOtpHandler(this);
            new SendOtpThread(this, handler).start();
        }
    }
}
