/*
 * Validates the transfer form when submit is tapped and, once every check passes, copies the
 * choices into the shared depositreplenishment fields and starts the network step. The checks run
 * in a fixed order, and the first one that fails shows the shared alert, moves focus and returns,
 * so neither the later checks nor the request run. When all pass, it shows the progress dialog,
 * builds a GenerateResultHandler on the calling thread and hands it to a GenerateRequestThread.
 * That thread writes its outcome back into the same activity fields for the handler to read.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class GenerateClickListener
  implements View.OnClickListener
{
  /**
   * Holds the activity whose fields carry the form values, the request and the response between
   * this listener, the request thread and the result handler.
   */
  final depositreplenishment activity;
  final Spinner debitSpinner;
  final AlertDialog.Builder alertBuilder;
  final Spinner creditSpinner;
  final EditText amountField;
  final EditText remarksField;
  final FrameLayout formLayout;
  final FrameLayout resultLayout;
  final TextView errorView;
  final TextView debitAccountView;
  final TextView creditAccountView;
  final TextView amountView;
  final TextView remarksView;
  final EditText tpinField;
  final TableLayout otpLayout;
  final TextView otpView;

  GenerateClickListener(depositreplenishment activity, Spinner debitSpinner, AlertDialog.Builder alertBuilder, Spinner creditSpinner, EditText amountField, EditText remarksField, FrameLayout formLayout, FrameLayout resultLayout, TextView errorView, TextView debitAccountView, TextView creditAccountView, TextView amountView, TextView remarksView, EditText tpinField, TableLayout otpLayout, TextView otpView)
  {
    this.activity = activity;
    this.debitSpinner = debitSpinner;
    this.alertBuilder = alertBuilder;
    this.creditSpinner = creditSpinner;
    this.amountField = amountField;
    this.remarksField = remarksField;
    this.formLayout = formLayout;
    this.resultLayout = resultLayout;
    this.errorView = errorView;
    this.debitAccountView = debitAccountView;
    this.creditAccountView = creditAccountView;
    this.amountView = amountView;
    this.remarksView = remarksView;
    this.tpinField = tpinField;
    this.otpLayout = otpLayout;
    this.otpView = otpView;
  }

  public void onClick(View view)
  {
    // A spinner still showing the prompt string, compared case-insensitively, counts as no account
    // chosen, and the matching activity field is cleared so no earlier account remains.
    if (this.debitSpinner.getSelectedItem().toString().equalsIgnoreCase(this.activity.getResources().getString(ResourceIds2.selectPrompt))) {
      this.alertBuilder.setMessage(ResourceIds2.selectAccountMessage);
      this.alertBuilder.show();
      this.debitSpinner.requestFocus(0);
      this.activity.debitAccount = "";
      return;
    }

    if (this.creditSpinner.getSelectedItem().toString().equalsIgnoreCase(this.activity.getResources().getString(ResourceIds2.selectPrompt))) {
      this.alertBuilder.setMessage(ResourceIds2.selectAccountMessage);
      this.alertBuilder.show();
      this.creditSpinner.requestFocus(0);
      this.activity.creditAccount = "";
      return;
    }
    this.activity.debitAccount = this.debitSpinner.getSelectedItem().toString();
    // The debit position indexes operativeCurrencies, so that list must stay aligned with the
    // debit spinner's items.
    this.activity.currencyCode = BankActivity.operativeCurrencies.get(this.debitSpinner.getSelectedItemPosition());
    this.activity.creditAccount = this.creditSpinner.getSelectedItem().toString();
    if (this.activity.debitAccount.equalsIgnoreCase(this.activity.creditAccount)) {
      this.alertBuilder.setMessage(ResourceIds2.sameAccountMessage);
      this.alertBuilder.show();
      this.creditSpinner.requestFocus();
      return;
    }
    // Both sides must share a currency: the debit position indexes operativeCurrencies and the
    // credit position indexes savingsCurrencies, so picking accounts whose entries differ stops
    // here.
    if (!BankActivity.operativeCurrencies.get(this.debitSpinner.getSelectedItemPosition()).equalsIgnoreCase(BankActivity.savingsCurrencies.get(this.creditSpinner.getSelectedItemPosition()))) {
      this.alertBuilder.setMessage(ResourceIds2.currencyMismatchMessage);
      this.alertBuilder.show();
      this.creditSpinner.requestFocus();
      return;
    }

    // Only an empty field is rejected here; the amount is trimmed later, when the request XML is
    // built.
    if (this.amountField.getText().toString().length() == 0) {
      this.alertBuilder.setMessage(ResourceIds2.enterAmountMessage);
      this.alertBuilder.show();
      this.amountField.requestFocus();
      this.activity.amount = "";
      return;
    }
    this.activity.amount = this.amountField.getText().toString();
    this.activity.remarks = this.remarksField.getText().toString();
    this.activity.progressDialog.show();
    // Created here on the UI thread so its messages are handled there while the request runs on
    // the new thread.
    GenerateResultHandler handler = new GenerateResultHandler(this);
    new GenerateRequestThread(this, handler).start();
  }
}
