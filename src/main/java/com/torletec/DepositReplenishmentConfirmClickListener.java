/*
 * Checks the confirmation inputs on click and starts the replenishment request. The TPIN must be
 * non-empty, the email PIN must be non-empty when emailPinRequired is true, and the network must
 * be available. A failed check shows a message on the shared builder and returns. On success it
 * opens the progress dialog and starts DepositReplenishmentConfirmRequestThread with a
 * DepositReplenishmentConfirmResultHandler, and both read the fields and the activity through this
 * listener.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class DepositReplenishmentConfirmClickListener
  implements View.OnClickListener
{
  final depositreplenishment activity;
  final EditText tpinField;
  final AlertDialog.Builder alertBuilder;
  final EditText emailPinField;
  final FrameLayout formLayout;
  final FrameLayout resultLayout;
  final TextView errorView;
  final TextView otpView;

  DepositReplenishmentConfirmClickListener(depositreplenishment activity, EditText tpinField, AlertDialog.Builder alertBuilder, EditText emailPinField, FrameLayout formLayout, FrameLayout resultLayout, TextView errorView, TextView otpView)
  {
    this.activity = activity;
    this.tpinField = tpinField;
    this.alertBuilder = alertBuilder;
    this.emailPinField = emailPinField;
    this.formLayout = formLayout;
    this.resultLayout = resultLayout;
    this.errorView = errorView;
    this.otpView = otpView;
  }

  public void onClick(View v) {
    if (this.tpinField.getText().toString().length() == 0) {
      this.alertBuilder.setMessage(ResourceIds2.enterTpinMessage);
      this.alertBuilder.show();
      this.tpinField.requestFocus();
      this.activity.tpinError = "";
      return;
    }

    // emailPinRequired is a Boolean, so it must be set before a click, because a null value throws
    // NullPointerException when unboxed.
    if ((this.activity.emailPinRequired.booleanValue()) && (this.emailPinField.getText().toString().length() == 0)) {
      this.alertBuilder.setMessage(ResourceIds2.enterEmailPinMessage);
      this.alertBuilder.show();
      this.emailPinField.requestFocus();
      this.activity.emailPinError = "";
      return;
    }

    if (!BankActivity.isNetworkAvailable(this.activity.getParent())) {
      this.alertBuilder.setMessage(ResourceIds2.noNetworkMessage);
      this.alertBuilder.show();
      return;
    }

    this.activity.progressDialog.show();
    DepositReplenishmentConfirmResultHandler handler = new DepositReplenishmentConfirmResultHandler(this);
    new DepositReplenishmentConfirmRequestThread(this, handler).start();
  }
}
