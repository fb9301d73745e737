/*
 * Validates the first pay-to-account form page when its button is pressed, then starts the payment
 * request. Checks run in a fixed order: network, debit account, recipient, bank, amount. The first
 * failure shows a dialog message and stops. When all pass, it copies the inputs into the
 * activity's shared fields, resets the verification and result fields, shows the progress dialog
 * and starts PayToAccountPayThread with a PayResultHandler built from this listener.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class PayToAccountPayClickListener implements View.OnClickListener
{
    final kitspaytoaccount activity;
    final AlertDialog.Builder dialog;
    final EditText recipientField;
    final EditText amountField;
    final FrameLayout page1;
    final FrameLayout page2;
    final TextView debitAccountLabel;
    final TextView recipientAccountLabel;
    final TextView recipientNameLabel;
    final TextView amountLabel;
    final EditText tpinField;
    final TableLayout otpTable;

    PayToAccountPayClickListener(kitspaytoaccount activity,AlertDialog.Builder dialog,EditText recipientField,EditText amountField,FrameLayout page1,FrameLayout page2,TextView debitAccountLabel,TextView recipientAccountLabel,TextView recipientNameLabel,TextView amountLabel,EditText tpinField,TableLayout otpTable)
    {
        this.activity = activity;
        this.dialog = dialog;
        this.recipientField = recipientField;
        this.amountField = amountField;
        this.page1 = page1;
        this.page2 = page2;
        this.debitAccountLabel = debitAccountLabel;
        this.recipientAccountLabel = recipientAccountLabel;
        this.recipientNameLabel = recipientNameLabel;
        this.amountLabel = amountLabel;
        this.tpinField = tpinField;
        this.otpTable = otpTable;
    }

    public void onClick(View v)
    {
        if(!BankActivity.isNetworkAvailable(activity))
        {
            dialog.setMessage(ResourceIds2.noNetwork);
            dialog.show();
            return;
        }

        // A spinner still showing its prompt entry counts as no selection. The comparison ignores
        // case and uses the displayed text, not the position.
        if(activity.debitAccountSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectAccountPrompt)))
        {
            dialog.setMessage(ResourceIds2.selectDebitAccount);
            dialog.show();
            activity.debitAccountSpinner.requestFocus(0);
            return;
        }

        if(recipientField.getText().toString().length()==0)
        {
            dialog.setMessage(ResourceIds2.enterRecipientAccount);
            dialog.show();
            recipientField.requestFocus();
            activity.recipientAccount = "";
            return;
        }

        if(activity.bankSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectPrompt)))
        {
            dialog.setMessage(ResourceIds2.selectBank);
            dialog.show();
            activity.bankSpinner.requestFocus(0);
            return;
        }

        if(amountField.getText().toString().length()==0)
        {
            dialog.setMessage(ResourceIds2.enterAmount);
            dialog.show();
            amountField.requestFocus();
            activity.amount = "";
            return;
        }

        activity.debitAccount = activity.debitAccountSpinner.getSelectedItem().toString();
        activity.recipientAccount = recipientField.getText().toString();
        // recipientName takes the bank spinner's displayed text. bankCode is looked up in
        // BankActivity.bankCodes at the same position, so that list must line up index for index
        // with the spinner's items.
        activity.recipientName = activity.bankSpinner.getSelectedItem().toString();
        activity.bankCode = BankActivity.bankCodes.get(activity.bankSpinner.getSelectedItemPosition());
        activity.amount = amountField.getText().toString();
        // Verification inputs, delivery flags and scrollId are blanked before the thread starts,
        // so the handler sees only values this request writes; otpRequired starts false.
        activity.tpin = "";
        activity.emailPin = "";
        activity.emailSent = "";
        activity.smsSent = "";
        activity.scrollId = "";
        activity.otpRequired = false;
        activity.progressDialog.show();
        // The handler is created here on the UI thread, so its handleMessage runs there when the
        // thread posts its result.
        Handler h31 = new PayResultHandler(this);                        		            		          
        PayToAccountPayThread t27 = new PayToAccountPayThread(this,h31);
        t27.start();
    }
}
