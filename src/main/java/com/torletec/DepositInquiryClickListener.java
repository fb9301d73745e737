/*
 * Checks a press of the deposit inquiry button. When a real account is chosen and a network is
 * available, it shows the progress dialog and starts a DepositFetchThread paired with a new
 * DepositResultHandler; otherwise it reuses the shared dialog builder to explain why nothing was
 * sent.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import resources.StringIds;

class DepositInquiryClickListener implements View.OnClickListener {
    final depositaccountinformation activity;
    final AlertDialog.Builder builder;
    final TextView resultView;
    final Spinner spinner;

    DepositInquiryClickListener(depositaccountinformation activity, Spinner spinner, AlertDialog.Builder builder, TextView resultView) {
        this.activity = activity;
        this.spinner = spinner;
        this.builder = builder;
        this.resultView = resultView;
    }

    public void onClick(View v) {
        // A selection equal to the localized prompt string, ignoring case, means no real account
        // was chosen.
        if (this.spinner.getSelectedItem().toString().equalsIgnoreCase(this.activity.getResources().getString(StringIds.selectPrompt))) {
            this.builder.setMessage(StringIds.selectAccountMessage);
            this.builder.show();
            this.spinner.requestFocus(0);
        } else if (!BankActivity.isNetworkAvailable(this.activity)) {
            this.builder.setMessage(StringIds.noNetworkMessage);
            this.builder.show();
        } else {
            this.activity.progressDialog.show();
            // The handler is created here, on the UI thread, so its messages are delivered there;
            // each click makes a fresh handler and thread pair.
            final DepositResultHandler depositResultHandler = new DepositResultHandler(this);
            final DepositFetchThread depositFetchThread = new DepositFetchThread(this, depositResultHandler);
            depositFetchThread.start();
        }
    }
}
