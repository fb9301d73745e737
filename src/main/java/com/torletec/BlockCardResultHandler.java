/*
 * Closes the progress dialog when the block-card result message arrives, then shows the activity's
 * statusMessage in the listener's result view.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class BlockCardResultHandler extends Handler {
    final BlockCardClickListener listener;

    BlockCardResultHandler(BlockCardClickListener listener) {
        this.listener = listener;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        this.listener.activity.progressDialog.dismiss();
        this.listener.resultView.setText(this.listener.activity.statusMessage);
    }
}
