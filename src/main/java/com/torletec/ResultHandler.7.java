package com.torletec;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler {
    final BlockCardClickListener listener;

    ResultHandler(BlockCardClickListener listener) {
        this.listener = listener;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        this.listener.activity.progressDialog.dismiss();
        this.listener.resultView.setText(this.listener.activity.statusMessage);
    }
}
