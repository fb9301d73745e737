/*
 * Resets the send form on the UI thread after a send attempt. It closes the progress dialog,
 * returns the spinner to its first item, clears the stored details and subject code along with the
 * input, and shows the activity's status message.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class SendResultHandler extends Handler {
    final SendClickListener listener;

    SendResultHandler(SendClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        listener.activity.progressDialog.dismiss();
        listener.spinner.setSelection(0);
        listener.activity.details = "";
        listener.activity.subjectCode = "";
        listener.detailsInput.setText("");
        listener.statusView.setText(listener.activity.statusMessage);
    }
}
