/*
 * Keeps the OTP prompt in the status view while the countdown runs; each tick rewrites the same
 * text, and on finish it cancels itself, clears the activity's timer field and blanks the status.
 */
package com.torletec;

import android.os.CountDownTimer;

class OtpCountDownTimer extends CountDownTimer {
    final ResponseHandler responseHandler;

    OtpCountDownTimer(ResponseHandler handler, long millisInFuture, long duration) {
        super(millisInFuture, duration);
        this.responseHandler = handler;
    }

    public void onFinish() {
        // Nulling the field lets the cancel, reset and submit paths see that no countdown is
        // running.
        responseHandler.listener.activity.countDownTimer.cancel();
        responseHandler.listener.activity.countDownTimer = null;
        responseHandler.listener.activity.statusView.setText("");
    }

    public void onTick(long miliseconds) {
        responseHandler.listener.activity.statusView.setText("Please enter the OTP Sent Shortly to complete the transaction");
    }
}
