/*
 * Runs on the UI thread that built it in WithdrawClickListener.onClick. It dismisses the progress
 * dialog, clears the amount and reason fields, and shows the worker's message.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class WithdrawHandler extends Handler {
    final WithdrawClickListener clickListener;
    WithdrawHandler(WithdrawClickListener click) {
        clickListener = click;
    }
    public void handleMessage(Message msg) {
        clickListener.activity.progressDialog.dismiss();
        clickListener.spinner.requestFocus(0);
        clickListener.amountField.setText("");
        clickListener.reasonField.setText("");
        clickListener.messageView.setText(clickListener.activity.message);
    }
}
