/*
 * Runs on the Looper of the thread that built it; on each signal it dismisses the progress dialog
 * and shows activity.message in the result view.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class ExitGroupResultHandler extends Handler {
    final ExitGroupSubmitListener listener;

    ExitGroupResultHandler(ExitGroupSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        listener.activity.progressDialog.dismiss();
        listener.resultView.setText(listener.activity.message);
    }
}
