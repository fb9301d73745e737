/*
 * Checks the stop-payment form when submit is pressed. If the input passes, it starts a background
 * StopPaymentThread and reports the result through a StopPaymentHandler. The listener holds the
 * activity and the form widgets so that the thread and handler can read the inputs and write the
 * outcome through it.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

class StopPaymentClickListener implements View.OnClickListener {

    /**
     * These are kept so the thread and handler can reach the activity's shared fields and the form
     * widgets.
     */
    final stoppayment activity;
    final Spinner spinner;
    final AlertDialog.Builder builder;
    final EditText chequeNumberField;
    final EditText reasonField;
    final TextView messageView;

    StopPaymentClickListener(stoppayment deriv, Spinner spin,
                             AlertDialog.Builder build,
                             EditText number, EditText reason, TextView view) {
        activity = deriv;
        spinner = spin;
        builder = build;
        chequeNumberField = number;
        reasonField = reason;
        messageView = view;
    }

    public void onClick(View v) {

        // An account counts as unchosen when the spinner's text equals the prompt string, compared
        // ignoring case.
        String spinnerValue = spinner.getSelectedItem().toString();
        String str = activity.getResources().getString(ResourceIds2.selectOptionPrompt);
        if (spinnerValue.equalsIgnoreCase(str)) {
            builder.setMessage(ResourceIds2.selectAccountMessage);
            builder.show();
            spinner.requestFocus(0);
            return;
        }

        // Only an empty cheque number is rejected here, and the reason field is not checked at
        // all.
        if (chequeNumberField.getText().toString().length() == 0) {
            builder.setMessage(ResourceIds2.enterChequeNumberMessage);
            builder.show();
            chequeNumberField.requestFocus();
            return;
        }

        if (!BankActivity.isNetworkAvailable(activity)) {
            builder.setMessage(ResourceIds2.noNetworkMessage);
            builder.show();
            return;
        }

        // The dialog is shown before the thread starts, and the handler dismisses it. The handler
        // is built here on the UI thread, so its messages are handled on that thread.
        activity.progressDialog.show();
        Handler handler = new StopPaymentHandler(this);
        new StopPaymentThread(this, handler).start();

    }

}
