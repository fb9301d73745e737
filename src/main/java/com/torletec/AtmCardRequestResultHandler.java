/*
 * Runs on the UI thread when an ATM card request finishes. It dismisses the progress dialog,
 * resets both spinners to their first entry and shows activity.message in the status text.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class AtmCardRequestResultHandler extends Handler {
    final SubmitListener listener;

    AtmCardRequestResultHandler(SubmitListener listener) {
        this.listener = listener;
    }

    public void handleMessage(Message msg) {
        listener.activity.progressDialog.dismiss();
        listener.spinner.setSelection(0);
        listener.activity.cardTypeSpinner.setSelection(0);
        listener.statusText.setText(listener.activity.message);
    }
}
