package com.torletec;

import android.os.Handler;
import android.os.Message;

class DepositReplenishmentConfirmResultHandler extends Handler
{
  final DepositReplenishmentConfirmClickListener listener;

  DepositReplenishmentConfirmResultHandler(DepositReplenishmentConfirmClickListener listener)
  {
    this.listener = listener;
  }

  public void handleMessage(Message msg) {
    this.listener.activity.progressDialog.dismiss();
    if (!this.listener.activity.succeeded.booleanValue()) {
      this.listener.tpinField.setText("");
      this.listener.emailPinField.setText("");
      this.listener.formLayout.setVisibility(8);
      this.listener.resultLayout.setVisibility(0);
      this.listener.errorView.setText(this.listener.activity.errorMessage);
      this.listener.otpView.setText("");
      return;
    }

    this.listener.formLayout.setVisibility(8);
    this.listener.resultLayout.setVisibility(8);
    this.listener.tpinField.setText("");
    this.listener.emailPinField.setText("");
    this.listener.errorView.setText(this.listener.activity.errorMessage);
    this.listener.otpView.setText("");
  }
}
