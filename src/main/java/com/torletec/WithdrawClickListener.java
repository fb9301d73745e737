/*
 * Checks the withdrawal form on submit and copies the chosen member's name, the member's account
 * number and the amount into the activity. It then starts a WithdrawThread, whose outcome a
 * WithdrawHandler shows. The thread builds its request only from those activity fields, so they
 * must be set here before the thread starts.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

class WithdrawClickListener implements View.OnClickListener {

    final requestwithdraw activity;
    final Spinner spinner;
    final AlertDialog.Builder builder;
    final EditText amountField;
    final EditText reasonField;
    final TextView messageView;



    WithdrawClickListener(requestwithdraw deriv, Spinner spin,
                          AlertDialog.Builder build,
                          EditText amount, EditText reason, TextView view) {
        activity = deriv;
        spinner = spin;
        builder = build;
        amountField = amount;
        reasonField = reason;
        messageView = view;
    }

    public void onClick(View v) {
        String spinnerValue = spinner.getSelectedItem().toString();
        String str = activity.getResources().getString(ResourceIds2.selectMemberPrompt);
        // The prompt entry counts as no member chosen. accountNumber is cleared so an earlier
        // choice does not linger.
        if (spinnerValue.equalsIgnoreCase(str)) {
            builder.setMessage(ResourceIds2.selectMemberMessage);
            builder.show();
            spinner.requestFocus(0);
            activity.accountNumber = "";
            return;
        }

        activity.groupAlphaCode = spinner.getSelectedItem().toString();
        // Spinner positions match memberAccountNumbers index for index, because
        // loadAuthorityMembers fills both lists in step, each with a placeholder at 0. For
        // example, position 2 gives the account of the second MEMBERLIST entry.
        activity.accountNumber = BankActivity.memberAccountNumbers.get(spinner.getSelectedItemPosition()).toString();

        if (amountField.getText().toString().length() == 0) {
            builder.setMessage(ResourceIds2.enterAmountMessage);
            builder.show();
            amountField.requestFocus(0);
            activity.amount = "";
            return;
        }
        // The amount goes on as typed. buildRequestXml escapes it, but no numeric check is made.
        activity.amount = amountField.getText().toString();

        // Availability is checked against the parent activity that hosts this screen.
        if (!BankActivity.isNetworkAvailable(activity.getParent())) {
            builder.setMessage(ResourceIds2.noNetworkMessage);
            builder.show();
            return;
        }

        activity.progressDialog.show();
        Handler handler = new WithdrawHandler(this);
        new WithdrawThread(this, handler).start();

    }

}
