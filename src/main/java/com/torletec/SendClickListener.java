/*
 * Checks the send form and then starts the create request. It rejects the prompt entry, empty
 * details and a missing network, each with a dialog from the shared builder. Otherwise it copies
 * the chosen code and the details into the activity, shows the progress dialog and starts
 * CreateRequestThread with a new SendResultHandler.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

class SendClickListener implements View.OnClickListener {
    final AlertDialog.Builder builder;
    /**
     * Its fields carry the form values to buildCreateRequest and bring the results back from
     * CreateRequestThread.
     */
    final requestgenerate activity;
    final Spinner spinner;
    final EditText detailsInput;
    final TextView statusView;

    SendClickListener(requestgenerate activity, Spinner spinner, AlertDialog.Builder builder, EditText details, TextView status) {
        this.activity = activity;
        this.spinner = spinner;
        this.builder = builder;
        this.detailsInput = details;
        this.statusView = status;
    }
    
    @Override
    public void onClick(View v) {
        // Spinner position 0 holds the select-subject prompt, so a case-insensitive match on that
        // text means no subject was chosen.
        if (spinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectSubjectPrompt))) {
            builder.setMessage(ResourceIds2.subjectRequiredMessage);
            builder.show();
            spinner.requestFocus(0);
            activity.subjectCode = "";
            return;
        }
        // subjectCodes is index-aligned with the spinner entries; position 2 gives the code loaded
        // from CODE2.
        activity.subjectCode = (String) activity.subjectCodes.get(spinner.getSelectedItemPosition());
         if (detailsInput.getText().toString().length() == 0) {
            builder.setMessage(ResourceIds2.detailsRequiredMessage);
            builder.show();
            detailsInput.requestFocus();
            activity.details = "";
            return;
        }
        activity.details = detailsInput.getText().toString();
        //Check for NetworkConnectivity
		if (!BankActivity.isNetworkAvailable(activity)) {
			builder.setMessage(ResourceIds2.noNetworkMessage);
			builder.show();
			return;
		}
		
        // The dialog is shown before the thread starts, so it is already up before any result can
        // arrive.
        activity.progressDialog.show();
		
		// Each click gets a fresh handler, and the thread signals it with message 0 when it is
		// done.
		SendResultHandler handler = new SendResultHandler(this);
		new CreateRequestThread(this, handler).start();
    }
}
