/*
 * Completes each cheque book submission on the thread that created it. It dismisses the progress
 * dialog, resets both spinners and the remarks box, and shows the resultMessage set by the submit
 * thread.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class ChequeBookHandler extends Handler {
    final ChequeBookClickListener listener;
    ChequeBookHandler(ChequeBookClickListener listener) {
      this.listener = listener;
    }
    @Override
    public void handleMessage(Message msg) {
        listener.activity.progressDialog.dismiss();
        listener.activity.accountSpinner.setSelection(0);
        listener.activity.pageSpinner.setSelection(0);
        listener.text.setText("");
        listener.view.setText(listener.activity.resultMessage);
    }
}
