/*
 * Validates the MMID form when submit is pressed and starts the background request if all checks
 * pass. It checks, in order, that the account is not the prompt, that the PIN box is not empty,
 * and that the network is available. At the first failure it shows the alert builder with a
 * message and returns. On success the progress dialog is shown and a CreateMmidSubmitThread starts
 * with a CreateMmidHandler made on this thread.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

class CreateMmidClickListener implements View.OnClickListener {
    final createmmid activity;
    final Spinner spinner;
    final AlertDialog.Builder builder;
    final EditText text;
    final TextView view;
    CreateMmidClickListener(createmmid activity, Spinner spinner,
                                  AlertDialog.Builder builder,
                                  EditText text, TextView view) {
    	this.activity=activity;
        this.spinner=spinner;
        this.builder=builder;
        this.text=text;
        this.view=view;
    }
    @Override
    public void onClick(View v) {
        if(spinner.getSelectedItem().toString().equalsIgnoreCase(
                activity.getResources().getString(ResourceIds2.selectPrompt))) {
            builder.setMessage(ResourceIds2.selectAccountMessage);
            builder.show();
            spinner.requestFocus(0);
            return;
        }
        if(text.getText().toString().length()==0) {
            builder.setMessage(ResourceIds2.enterPinMessage);
            builder.show();
            text.requestFocus(0);
            return;
        }
        // Network availability is checked against the hosting parent activity, not this one.
        if(!BankActivity.isNetworkAvailable(activity.getParent())) {
            builder.setMessage(ResourceIds2.noNetworkMessage);
            builder.show();
            return;
        }
        activity.progressDialog.show();
        CreateMmidHandler handler=new CreateMmidHandler(this);
        CreateMmidSubmitThread thread=new CreateMmidSubmitThread(this,handler);
        thread.start();
    }
}
