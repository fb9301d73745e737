/*
 * Validates the three loan inputs when submit is clicked and, if they pass, starts the background
 * request. Fields are checked in a fixed order: rate, amount, then installments. The first empty
 * one shows an alert, takes focus and clears the matching calculator value, and the click ends
 * there. Only when all three are non-empty are they copied into the calculator, and a network
 * check then guards the request.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import resources.StringIds;

class LoanSubmitListener implements View.OnClickListener {
   final loancalulator calculator;
   final EditText rateField;
   final AlertDialog.Builder alertBuilder;
   final EditText amountField;
   final EditText installmentsField;
   final TextView resultView;

   LoanSubmitListener(
      loancalulator loancalulator,
      EditText editText,
      AlertDialog.Builder builder,
      EditText editText2,
      EditText editText3,
      TextView tv) {
      calculator = loancalulator;
      rateField = editText;
      alertBuilder = builder;
      amountField = editText2;
      installmentsField = editText3;
      resultView = tv;
   }

   @Override
   public void onClick(View view) {
      if (rateField.getText().toString().length() == 0) {
         alertBuilder.setMessage(StringIds.rateRequired);
         alertBuilder.show();
         rateField.requestFocus();
         calculator.rate = "";
         return;
      }
      if (amountField.getText().toString().length() == 0) {
         alertBuilder.setMessage(StringIds.amountRequired);
         alertBuilder.show();
         amountField.requestFocus();
         calculator.amount = "";
         return;
      }
      if (installmentsField.getText().toString().length() == 0) {
         alertBuilder.setMessage(StringIds.installmentsRequired);
         alertBuilder.show();
         installmentsField.requestFocus();
         calculator.numberOfInstallments = "";
         return;
      }
      // All three values are copied together, only after every emptiness check has passed.
      calculator.rate = rateField.getText().toString();
      calculator.amount = amountField.getText().toString();
      calculator.numberOfInstallments = installmentsField.getText().toString();
      // When offline the values are already stored, but no progress dialog or thread is started.
      if (!BankActivity.isNetworkAvailable(calculator)) {
         alertBuilder.setMessage(StringIds.noNetwork);
         alertBuilder.show();
         return;
      }
      // The progress dialog is shown before the thread starts. The handler created here is the one
      // the thread signals when it finishes.
      calculator.progressDialog.show();
      LoanResponseHandler responseHandler = new LoanResponseHandler(this);
      LoanRequestThread requestThread = new LoanRequestThread(this, responseHandler);
      requestThread.start();
   }
}
