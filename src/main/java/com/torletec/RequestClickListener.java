/*
 * Validates the preview form when the request button is clicked and, if it passes, starts the
 * request off the UI thread. The checks run in order (network, account chosen, mobile number,
 * amount), and the first failure shows an alert and stops. When all pass, the inputs are copied
 * into the activity's fields and the progress dialog is shown. A MobileMoneyRequestThread is then
 * started with this listener and a ResponseHandler, which later fills the confirm views held here.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class RequestClickListener implements OnClickListener {
    /**
     * Holds the views created in the activity's onCreate, so ResponseHandler, which only receives
     * this listener, can update them.
     */
    final TransferFromMobileMoney activity;
    final AlertDialog.Builder alertBuilder;
    final EditText amountInput, referenceInput;
    final FrameLayout entryFrame, confirmFrame;
    final TextView accountLabel, mobileLabel, amountLabel, referenceLabel;
    final EditText tpinInput;

    RequestClickListener(TransferFromMobileMoney activity, AlertDialog.Builder alertBuilder,
                         EditText amountInput, EditText referenceInput,
                         FrameLayout entryFrame, FrameLayout confirmFrame,
                         TextView accountLabel, TextView mobileLabel, TextView amountLabel,
                         TextView referenceLabel, EditText tpinInput) {
        this.activity = activity;
        this.alertBuilder = alertBuilder;
        this.amountInput = amountInput;
        this.referenceInput = referenceInput;
        this.entryFrame = entryFrame;
        this.confirmFrame = confirmFrame;
        this.accountLabel = accountLabel;
        this.mobileLabel = mobileLabel;
        this.amountLabel = amountLabel;
        this.referenceLabel = referenceLabel;
        this.tpinInput = tpinInput;
    }

    public void onClick(View view) {
        //check that we have network connection
        if (!BankActivity.isNetworkAvailable(activity)) {
            alertBuilder.setMessage(ResourceIds2.noNetworkMessage);
            alertBuilder.show();
            return;
        }

        /*
         * check that an account is selected
         * */
        if (activity.accountSpinner.getSelectedItem().toString().equalsIgnoreCase(
                activity.getResources().getString(ResourceIds2.accountPlaceholder)
        )
                ) {
            // If the spinner still shows the placeholder text (compared ignoring case), no account
            // is chosen, and accountNumber is blanked so no earlier value is left behind.
            alertBuilder.setMessage(ResourceIds2.accountRequiredMessage);
            alertBuilder.show();
            activity.accountSpinner.requestFocus(0);
            activity.accountNumber = "";
            return;
        }

        /*
         * check that mobile number is entered
         * */
        if (activity.phoneInput.getText().toString().length() == 0) {
            alertBuilder.setMessage(ResourceIds2.mobileRequiredMessage);
            alertBuilder.show();
            activity.phoneInput.requestFocus();
            activity.mobileNumber = "";
            return;
        }

        /*
         * Check that amount is entered
         */
        if (amountInput.getText().toString().length() == 0) {
            alertBuilder.setMessage(ResourceIds2.amountRequiredMessage);
            alertBuilder.show();
            amountInput.requestFocus();
            activity.amount = "";
            return;
        }

        //go ahead and send to background
        activity.accountNumber = BankActivity.operativeAccounts.get(activity.accountSpinner.getSelectedItemPosition());
        activity.mobileNumber = activity.phoneInput.getText().toString();
        // Commas are stripped just below so that ResponseHandler can parse the amount with
        // Double.parseDouble; for example "1,500" becomes "1500".
        activity.amount = amountInput.getText().toString();

        //format the amount
        activity.amount = activity.amount.replace(",", "");
        activity.reference = referenceInput.getText().toString();

        activity.progressDialog.show();
        // The Handler built here binds to the UI thread's Looper, so ResponseHandler.handleMessage
        // may touch views when the worker thread signals it.
        final Handler handler = new ResponseHandler(this);

        new MobileMoneyRequestThread(this, handler).start();
    }
}
