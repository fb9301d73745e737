/*
 * Shows the confirmation outcome on the UI thread. It dismisses the progress dialog, clears both
 * PIN fields and the OTP text, hides the form and puts errorMessage in errorView.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class DepositReplenishmentConfirmResultHandler extends Handler
{
  final DepositReplenishmentConfirmClickListener listener;

  DepositReplenishmentConfirmResultHandler(DepositReplenishmentConfirmClickListener listener)
  {
    this.listener = listener;
  }

  public void handleMessage(Message msg) {
    this.listener.activity.progressDialog.dismiss();
    // On failure resultLayout is shown. On success both layouts are hidden, while errorView still
    // receives the success text with its scroll id.
    if (!this.listener.activity.succeeded.booleanValue()) {
      this.listener.tpinField.setText("");
      this.listener.emailPinField.setText("");
      this.listener.formLayout.setVisibility(View.GONE);
      this.listener.resultLayout.setVisibility(View.VISIBLE);
      this.listener.errorView.setText(this.listener.activity.errorMessage);
      this.listener.otpView.setText("");
      return;
    }

    this.listener.formLayout.setVisibility(View.GONE);
    this.listener.resultLayout.setVisibility(View.GONE);
    this.listener.tpinField.setText("");
    this.listener.emailPinField.setText("");
    this.listener.errorView.setText(this.listener.activity.errorMessage);
    this.listener.otpView.setText("");
  }
}
