/*
 * Validates the cheque book form when its submit button is pressed and, if every check passes,
 * starts the background submission. The checks run in a fixed order: an account is chosen, a page
 * count is chosen, remarks are not empty, and the network is reachable. At the first failure it
 * sets a message on the shared alert builder, shows it, focuses the field at fault where there is
 * one, and returns. On success the progress dialog is shown before a ChequeBookSubmitThread starts
 * with a fresh ChequeBookHandler, which later dismisses the dialog.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.ResourceIds2;

class ChequeBookClickListener implements View.OnClickListener {
    final chequebookrequest activity;
    final AlertDialog.Builder builder;
    final EditText text;
    final TextView view;
    ChequeBookClickListener(chequebookrequest activity,AlertDialog.Builder builder,
                                  EditText text, TextView view) {
        this.activity=activity;
        this.builder=builder;
        this.text=text;
        this.view=view;
    }
    @Override
    public void onClick(View v) {
        // A spinner whose selected text equals the selectPrompt string, ignoring case, counts as
        // no selection.
        if(activity.accountSpinner.getSelectedItem().toString().equalsIgnoreCase(
                activity.getResources().getString(ResourceIds2.selectPrompt))) {
            builder.setMessage(ResourceIds2.selectAccountMessage);
            builder.show();
            activity.accountSpinner.requestFocus(0);
            return;
        }
        if(activity.pageSpinner.getSelectedItem().toString().equalsIgnoreCase(
                activity.getResources().getString(ResourceIds2.selectPrompt))) {
            builder.setMessage(ResourceIds2.selectPagesMessage);
            builder.show();
            activity.pageSpinner.requestFocus(0);
            return;
        }
        if(text.getText().toString().length()==0) {
            builder.setMessage(ResourceIds2.enterRemarksMessage);
            builder.show();
            text.requestFocus();
            return;
        }
        if(!BankActivity.isNetworkAvailable(activity)) {
            builder.setMessage(ResourceIds2.noNetworkMessage);
            builder.show();
            return;
        }
        activity.progressDialog.show();
        // The handler is created here on the UI thread, so its handleMessage runs there and may
        // update views.
        ChequeBookHandler handler=new ChequeBookHandler(this);
        ChequeBookSubmitThread thread=new ChequeBookSubmitThread(this,handler);
        thread.start();
    }
}
