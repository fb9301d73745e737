/*
 * Validates the pay-to-phone form and, once every check passes, copies the entries into the
 * activity and starts a background preview request. The listener holds the views that the result
 * handler later fills. So the listener, PayToPhonePreviewHandler and PayToPhonePreviewThread share
 * one set of references plus the activity's fields. The thread writes the outcome into the
 * activity and signals the handler, which then updates the screen on the thread that created it.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class PayToPhonePreviewClickListener implements android.view.View.OnClickListener {

    final kitspaytophone activity;
    final AlertDialog.Builder builder;
    final FrameLayout formLayout;
    final FrameLayout resultLayout;
    final TextView debitAccountView;
    final TextView mobileView;
    final TextView amountView;
    final TableLayout otpTable;

    PayToPhonePreviewClickListener(kitspaytophone activity, AlertDialog.Builder builder, FrameLayout formLayout, FrameLayout resultLayout,
                         TextView debitAccountView, TextView mobileView, TextView amountView, TableLayout otpTable) {
        this.activity = activity;
        this.builder = builder;
        this.formLayout = formLayout;
        this.resultLayout = resultLayout;
        this.debitAccountView = debitAccountView;
        this.mobileView = mobileView;
        this.amountView = amountView;
        this.otpTable = otpTable;
    }

    @Override
    public void onClick(View v) {
        // The checks run in a fixed order: network, account, mobile, then amount. They stop at the
        // first failure, so one click shows only one message.
        if (!BankActivity.isNetworkAvailable(activity)) {
            builder.setMessage(ResourceIds2.noNetworkMessage);
            builder.show();
        } else if (activity.accountSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectPrompt))) {
            builder.setMessage(ResourceIds2.selectAccountMessage);
            builder.show();
            activity.accountSpinner.requestFocus(0);
        } else if (activity.mobileField.getText().toString().length() == 0) {
            builder.setMessage(ResourceIds2.enterMobileMessage);
            builder.show();
            activity.mobileField.requestFocus();
            activity.mobileNumber = "";
        } else if (activity.amountField.getText().toString().length() == 0) {
            builder.setMessage(ResourceIds2.enterAmountMessage);
            builder.show();
            activity.amountField.requestFocus();
            activity.amount = "";
        } else {
            // Earlier results are reset before each request so the handler sees only values the
            // new response sets. The thread fills scrollId, emailSent and smsSent only on a zero
            // result code.
            activity.debitAccount = activity.accountSpinner.getSelectedItem().toString();
            activity.mobileNumber = activity.mobileField.getText().toString();
            activity.amount = activity.amountField.getText().toString();
            activity.tpin = "";
            activity.emailPin = "";
            activity.emailSent = "";
            activity.smsSent = "";
            activity.scrollId = "";
            activity.bankCode = "";
            activity.otpRequired = false;

            // The dialog stays up until the handler dismisses it when the thread's message
            // arrives.
            activity.progressDialog.show();

            // The handler is created here in onClick, which runs on the UI thread, so its messages
            // are processed there and may safely change views.
            Handler handler = new PayToPhonePreviewHandler(this);
            new PayToPhonePreviewThread(this, handler).start();
        }
    }
}
