/*
 * Runs on its creating thread after each MMID submission. It dismisses the progress dialog, clears
 * the PIN box and shows resultMessage, leaving the account selection as it was.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class CreateMmidHandler extends Handler {
    final CreateMmidClickListener listener;
    CreateMmidHandler(CreateMmidClickListener listener) {
      this.listener = listener;
    }
    @Override
    public void handleMessage(Message msg) {
        listener.activity.progressDialog.dismiss();
        listener.text.setText("");
        listener.view.setText(listener.activity.resultMessage);
    }
}
