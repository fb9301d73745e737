/*
 * Checks that an OTP was typed, then starts VerifyOtpThread with a VerifyOtpHandler. It also
 * carries the finishing builder, so the handler can close the screen after showing the ID.
 */
package com.torletec;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import android.app.AlertDialog;

class VerifyOtpClickListener implements View.OnClickListener {

    final ForgetUserID activity;
    final AlertDialog.Builder alertBuilder;
    final AlertDialog.Builder finishAlertBuilder;

    VerifyOtpClickListener(final ForgetUserID activity, final AlertDialog.Builder alertBuilder, final AlertDialog.Builder finishAlertBuilder) {
        this.activity = activity;
        this.alertBuilder = alertBuilder;
        this.finishAlertBuilder = finishAlertBuilder;
    }

    public void onClick(final View v) {
        ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Only an empty field is rejected; length and digits are not checked here.
        if (this.activity.otpField.getText().toString().equals("")) {
            this.alertBuilder.setMessage("Please Enter OTP");
            this.alertBuilder.show();
        } else {
            this.activity.progressDialog.show();
            // Created on the UI thread so the result is delivered to the main looper.
            final VerifyOtpHandler handler = new VerifyOtpHandler(this);
            new VerifyOtpThread(this, handler).start();
        }
    }
}
