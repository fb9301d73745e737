/*
 * Handles the single message posted when a pay-to-account confirmation request finishes, and runs
 * on the thread that created it. It dismisses the progress dialog, returns the form to its first
 * page with every spinner and field cleared, and shows a message. That message is the stored
 * errorMessage, which is non-empty on failure, or a success notice.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import app.resources.ResourceIds2;

class PayToAccountConfirmResultHandler extends Handler
{
    final PayToAccountConfirmClickListener listener;
    PayToAccountConfirmResultHandler(PayToAccountConfirmClickListener listener)
    {
        this.listener = listener;
    }

    public void handleMessage(Message msg)
    {
        listener.activity.progressDialog.dismiss();
        // A non-empty errorMessage, set by the worker thread before it posts, marks failure. The
        // same reset as the success path runs here, then the stored text is shown unchanged.
        if(listener.activity.errorMessage.length()>0)
        {
            listener.page1.setVisibility(FrameLayout.VISIBLE);
            listener.page2.setVisibility(FrameLayout.GONE);
            listener.activity.debitAccountSpinner.setSelection(0);
            listener.activity.beneficiarySpinner.setSelection(0);
            listener.recipientField.setText("");
            listener.activity.bankSpinner.setSelection(0);
            listener.amountField.setText("");
            listener.debitAccountLabel.setText("");
            listener.recipientAccountLabel.setText("");
            listener.recipientNameLabel.setText("");
            listener.tpinField.setText("");
            listener.emailPinField.setText("");
            listener.dialog.setMessage(listener.activity.errorMessage);
            listener.dialog.show();
            return;
        }

        listener.page1.setVisibility(FrameLayout.VISIBLE);
        listener.page2.setVisibility(FrameLayout.GONE);
        listener.activity.debitAccountSpinner.setSelection(0);
        listener.activity.beneficiarySpinner.setSelection(0);
        listener.recipientField.setText("");
        listener.activity.bankSpinner.setSelection(0);
        listener.amountField.setText("");
        listener.debitAccountLabel.setText("");
        listener.recipientAccountLabel.setText("");
        listener.recipientNameLabel.setText("");
        listener.tpinField.setText("");
        listener.emailPinField.setText("");

        // On success errorMessage is reused for the notice: the success string, a space, then
        // scrollId. For example, scrollId 123 gives the string followed by " 123".
        listener.activity.errorMessage = listener.activity.getResources().getString(ResourceIds2.transactionSuccess)+" "+listener.activity.scrollId;
        listener.dialog.setMessage(listener.activity.errorMessage);
        listener.dialog.show();
    }
}
