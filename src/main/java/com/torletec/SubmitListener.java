/*
 * Checks the card request form when submit is tapped and, if it passes, starts the request off the
 * UI thread. The first failed check sets a message on the activity's shared alert builder and
 * shows it; only when every check passes is the progress dialog shown and a submit thread started
 * with its result handler.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

class SubmitListener implements View.OnClickListener {
    final atmcardrequest activity;
    final AlertDialog.Builder builder;
    final Spinner spinner;
    final TextView statusText;

    SubmitListener(atmcardrequest activity, Spinner spinner, AlertDialog.Builder builder, TextView statusText) {
        this.activity = activity;
        this.spinner = spinner;
        this.builder = builder;
        this.statusText = statusText;
    }

    public void onClick(View v) {
        // The account spinner counts as unset while its shown text equals the prompt string,
        // compared ignoring case.
        if (spinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.accountSelectPrompt))) {
            builder.setMessage(ResourceIds2.selectAccountMessage);
            builder.show();
            spinner.requestFocus(0);
        } else if (activity.cardTypeSpinner.getSelectedItemPosition() == 0) {
            builder.setMessage(ResourceIds2.selectCardTypeMessage);
            builder.show();
            activity.cardTypeSpinner.requestFocus(0);
        } else if (BankActivity.isNetworkAvailable(activity)) {
            activity.progressDialog.show();
            Handler handler = new AtmCardRequestResultHandler(this);
            new AtmCardRequestSubmitThread(this, handler).start();
        } else {
            builder.setMessage(ResourceIds2.noNetworkMessage);
            builder.show();
        }
    }
}
