/*
 * Runs on the thread that created it and applies the request thread's outcome to the screen when
 * message 0 arrives. On failure it returns to the entry form with the error. On success it fills
 * the confirmation views, resets the form and shows which channels the one-time PIN went to.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import android.view.View;

class GenerateResultHandler extends Handler
{
  final GenerateClickListener listener;

  GenerateResultHandler(GenerateClickListener listener)
  {
    this.listener = listener;
  }

  public void handleMessage(Message msg)
  {
    listener.activity.progressDialog.dismiss();
    // On failure the form comes back, the stored amount, remarks and reply values are cleared and
    // the error text is shown; the chosen accounts stay stored.
    if (!listener.activity.succeeded) {
      listener.formLayout.setVisibility(View.VISIBLE);
      listener.resultLayout.setVisibility(View.GONE);

      listener.activity.amount = "";
      listener.activity.remarks = "";
      listener.activity.emailSent = "";
      listener.activity.smsSent = "";
      listener.activity.scrollId = "";
      listener.activity.emailPinRequired = Boolean.valueOf(false);

      listener.errorView.setText(listener.activity.errorMessage);

      return;
    }

    listener.debitAccountView.setText(listener.activity.debitAccount);
    listener.creditAccountView.setText(listener.activity.creditAccount);
    listener.amountView.setText(listener.activity.amount);
    listener.remarksView.setText(listener.activity.remarks);

    // The inputs are cleared only after their values were copied into the confirmation views
    // above.
    listener.amountField.setText("");
    listener.remarksField.setText("");
    listener.debitSpinner.setSelection(0);
    listener.creditSpinner.setSelection(0);

    listener.formLayout.setVisibility(View.GONE);
    listener.resultLayout.setVisibility(View.VISIBLE);

    listener.tpinField.requestFocus(0);
    String email = "";
    // A flag counts only when it is "1". With both set, the text reads "** OTP Sent To : - SMS  -
    // Email"; with only SMS set, it ends after "- SMS ".
    if ((listener.activity.smsSent.equalsIgnoreCase("1")) || (listener.activity.emailSent.equalsIgnoreCase("1")))
    {
      System.out.println("hi " + listener.activity.smsSent + ":" + listener.activity.emailSent);
      email = "** OTP Sent To : ";
      if (listener.activity.smsSent.equalsIgnoreCase("1")) {
        email = email + "- SMS ";
      }
      if (listener.activity.emailSent.equalsIgnoreCase("1")) {
        email = email + " - Email";
      }
      Toast.makeText(listener.activity, email, Toast.LENGTH_SHORT).show();
      listener.otpLayout.setVisibility(View.VISIBLE);
      // emailPinRequired is true exactly when the OTP row is shown and false in the branch that
      // hides it.
      listener.activity.emailPinRequired = Boolean.valueOf(true);
      listener.otpView.setText(email);
    }
    else {
      System.out.println("hi " + listener.activity.smsSent + ":" + listener.activity.emailSent);
      listener.otpLayout.setVisibility(View.GONE);
      listener.activity.emailPinRequired = Boolean.valueOf(false);
      listener.otpView.setText("");
    }
    // Reset so the next response starts from false unless the request thread sets it again.
    listener.activity.succeeded = Boolean.valueOf(false);
  }
}
