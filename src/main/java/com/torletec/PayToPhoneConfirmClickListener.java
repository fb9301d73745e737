/*
 * Handles the confirm button of the pay-to-phone flow as one if-else chain, so only the first
 * failing check shows its message. The checks are: no network, bank still on its prompt, empty
 * TPIN, then an empty email PIN when otpRequired is set. Only when all pass does it store the bank
 * code and both PINs, show the progress dialog and start PayToPhoneConfirmThread with a
 * PayToPhoneConfirmHandler built from this listener.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class PayToPhoneConfirmClickListener implements android.view.View.OnClickListener {

    final kitspaytophone activity;
    final AlertDialog.Builder builder;
    final FrameLayout formLayout;
    final FrameLayout resultLayout;
    final TextView debitAccountView;
    final TextView mobileView;
    final TextView amountView;
    PayToPhoneConfirmClickListener(kitspaytophone activity, AlertDialog.Builder builder, FrameLayout formLayout, FrameLayout resultLayout,
                         TextView debitAccountView, TextView mobileView, TextView amountView) {
        this.activity = activity;
        this.builder = builder;
        this.formLayout = formLayout;
        this.resultLayout = resultLayout;
        this.debitAccountView = debitAccountView;
        this.mobileView = mobileView;
        this.amountView = amountView;
    }

    @Override
    public void onClick(View v) {
        if (!BankActivity.isNetworkAvailable(activity)) {
            builder.setMessage(ResourceIds2.noNetworkMessage);
            builder.show();
        } else if (activity.bankSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectBank))) {
            builder.setMessage(ResourceIds2.selectBankMessage);
            builder.show();
            activity.bankSpinner.requestFocus(0);
            activity.bankCode = "";
        } else if (activity.tpinField.getText().toString().length() == 0) {
            builder.setMessage(ResourceIds2.enterTpinMessage);
            builder.show();
            activity.tpinField.requestFocus();
            activity.tpin = "";
        } else if (activity.otpRequired&&(activity.emailPinField.getText().toString().length() == 0)) {
            builder.setMessage(ResourceIds2.enterEmailPinMessage);
            builder.show();
            activity.emailPinField.requestFocus();
            activity.emailPin = "";
        } else {
            // The bank code is taken from BankActivity.bankCodes at the spinner's selected
            // position, so that list must follow the spinner's item order index for index.
            activity.bankCode = BankActivity.bankCodes.get(activity.bankSpinner.getSelectedItemPosition());
            activity.tpin = activity.tpinField.getText().toString();
            activity.emailPin = activity.emailPinField.getText().toString();

            activity.progressDialog.show();
            // Created inside onClick on the UI thread, so the result is handled on that thread.
            Handler handler = new PayToPhoneConfirmHandler(this);
            new PayToPhoneConfirmThread(this, handler).start();
        }
    }
}
