/*
 * When a message arrives, dismisses the owner's progress dialog, clears the TPIN field and shows
 * the owner's status message, all on the thread this handler was created on.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ImpsPaymentResultHandler extends Handler {
    final ImpsPaymentClickListener clickListener;

    ImpsPaymentResultHandler(ImpsPaymentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void handleMessage(Message message) {
        this.clickListener.owner.progressDialog.dismiss();
        // On success the form panel and the result panel are both hidden, leaving only the status
        // text; on failure the result panel is shown.
        if (this.clickListener.owner.paymentSucceeded) {
            this.clickListener.formPanel.setVisibility(View.GONE);
            this.clickListener.resultPanel.setVisibility(View.GONE);
            this.clickListener.tpinInput.setText("");
            this.clickListener.statusText.setText(this.clickListener.owner.statusMessage);
        } else {
            this.clickListener.tpinInput.setText("");
            this.clickListener.formPanel.setVisibility(View.GONE);
            this.clickListener.resultPanel.setVisibility(View.VISIBLE);
            this.clickListener.statusText.setText(this.clickListener.owner.statusMessage);
        }
    }
}
