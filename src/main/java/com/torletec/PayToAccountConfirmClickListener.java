/*
 * Validates the pay-to-account confirmation inputs and, when they pass, copies them onto the
 * activity and starts a PayToAccountConfirmThread with a PayToAccountConfirmResultHandler. Checks
 * run in a fixed order: network first, then tpin, then the email PIN only when
 * activity.otpRequired is set. Each failed check shows an alert and stops before the progress
 * dialog appears.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class PayToAccountConfirmClickListener implements View.OnClickListener
{
    final kitspaytoaccount activity;
    final AlertDialog.Builder dialog;
    final EditText tpinField;
    final EditText emailPinField;
    final FrameLayout page1;
    final FrameLayout page2;
    final EditText recipientField;
    final EditText amountField;
    final TextView debitAccountLabel;
    final TextView recipientAccountLabel;
    final TextView recipientNameLabel;

    PayToAccountConfirmClickListener(kitspaytoaccount activity,AlertDialog.Builder dialog,EditText tpinField,EditText emailPinField,FrameLayout page1,FrameLayout page2,EditText recipientField,EditText amountField,TextView debitAccountLabel,TextView recipientAccountLabel,TextView recipientNameLabel)
    {
        this.activity = activity;
        this.dialog = dialog;
        this.tpinField = tpinField;
        this.emailPinField = emailPinField;
        this.page1 = page1;
        this.page2 = page2;
        this.recipientField = recipientField;
        this.amountField = amountField;
        this.debitAccountLabel = debitAccountLabel;
        this.recipientAccountLabel = recipientAccountLabel;
        this.recipientNameLabel = recipientNameLabel;
    }

    public void onClick(View v)
    {
        // Connectivity is checked before any input, so an offline user sees the network alert even
        // with empty fields.
        if(!BankActivity.isNetworkAvailable(activity))
        {
            dialog.setMessage(ResourceIds2.noNetwork);
            dialog.show();
            return;
        }

        if(tpinField.getText().toString().length()==0)
        {
            dialog.setMessage(ResourceIds2.enterTpin);
            dialog.show();
            tpinField.requestFocus();
            // Clearing activity.tpin on empty input means no value from an earlier attempt remains
            // on the activity.
            activity.tpin = "";
            return;
        }
        else if(activity.otpRequired && emailPinField.getText().toString().length()==0)
        {
            dialog.setMessage(ResourceIds2.enterEmailPin);
            dialog.show();
            emailPinField.requestFocus();
            activity.emailPin = "";
            return;
        }

        // The values are copied on the click thread before start is called, so they are in place
        // on the activity before any background work begins.
        activity.tpin = tpinField.getText().toString();
        activity.emailPin = emailPinField.getText().toString();

        activity.progressDialog.show();
        // Created in onClick on the UI thread, so its handleMessage runs there when the confirm
        // thread reports back.
        Handler h31 = new PayToAccountConfirmResultHandler(this);
        PayToAccountConfirmThread t27 = new PayToAccountConfirmThread(this,h31);
        t27.start();
    }
}
