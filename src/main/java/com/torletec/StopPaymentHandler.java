/*
 * Handles the worker's single empty message on the thread that created it, which is the UI thread
 * in StopPaymentClickListener.onClick. It hides the progress dialog, resets the account spinner,
 * clears both text fields and shows the message the worker left in the activity.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class StopPaymentHandler extends Handler {
    final StopPaymentClickListener clickListener;
    StopPaymentHandler(StopPaymentClickListener click) {
        clickListener = click;
    }
    public void handleMessage(Message msg) {
        clickListener.activity.progressDialog.dismiss();
        if (clickListener.activity.message.length() > 0) {
            clickListener.spinner.setSelection(0);
            clickListener.chequeNumberField.setText("");
            clickListener.reasonField.setText("");
            clickListener.messageView.setText(clickListener.activity.message);

        } else {
            clickListener.spinner.setSelection(0);
            clickListener.chequeNumberField.setText("");
            clickListener.reasonField.setText("");
            clickListener.messageView.setText(clickListener.activity.message);
        }
    }
}
