/*
 * Reacts to the message sent after a payment request by updating the pay screen from the result
 * fields stored on listener.activity. It closes the progress dialog, then either shows the error
 * on the entry page or switches to the confirm page. On the confirm page it fills the summary
 * labels and shows or hides the OTP rows.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.Toast;

class PayResultHandler extends Handler
{
    final PayToAccountPayClickListener listener;
    PayResultHandler(PayToAccountPayClickListener listener)
    {
        this.listener = listener;
    }

    public void handleMessage(Message msg)
    {
        // The progress dialog is dismissed before the branch, so it closes on the error path and
        // on the success path alike.
        listener.activity.progressDialog.dismiss();
        // A non-empty errorMessage means failure, and the entry page stays in view. errorMessage
        // must be non-null here; onCreate starts it as "".
        if(listener.activity.errorMessage.length()>0)
        {
            listener.page1.setVisibility(FrameLayout.VISIBLE);
            listener.page2.setVisibility(FrameLayout.GONE);
            listener.dialog.setMessage(listener.activity.errorMessage);
            listener.dialog.show();
            return;
        }

        listener.activity.messageView.setText("");
        listener.activity.toggleTableVisibility(listener.activity.messageView,listener.activity.resultTable);
        listener.page1.setVisibility(FrameLayout.GONE);
        listener.page2.setVisibility(FrameLayout.VISIBLE);
        listener.debitAccountLabel.setText(listener.activity.debitAccount);
        listener.recipientAccountLabel.setText(listener.activity.recipientAccount);
        listener.recipientNameLabel.setText(listener.activity.recipientName);
        listener.amountLabel.setText(listener.activity.amount);
        // The PIN field is emptied and focused so each confirmation starts from a blank PIN.
        listener.tpinField.setText("");
        listener.tpinField.requestFocus(0);

        // Either flag equal to "1" (any case) enables the OTP rows. For example, smsSent "1" and
        // emailSent "0" give the toast "** OTP Sent To : - SMS ".
        if(listener.activity.smsSent.equalsIgnoreCase("1") || listener.activity.emailSent.equalsIgnoreCase("1"))
        {
            String otpMsg = "** OTP Sent To : ";
            if(listener.activity.smsSent.equalsIgnoreCase("1"))
            {
                otpMsg = otpMsg + "- SMS ";
            }
            if(listener.activity.emailSent.equalsIgnoreCase("1"))
            {
                otpMsg = otpMsg + " - Email";
            }

            Toast.makeText(listener.activity,otpMsg,Toast.LENGTH_SHORT).show();
            listener.otpTable.setVisibility(TableLayout.VISIBLE);
            // The choice is stored on the activity so it is still there after this message has
            // been handled.
            listener.activity.otpRequired = true;
        }
        else
        {
            listener.otpTable.setVisibility(TableLayout.GONE);
            listener.activity.otpRequired = false;
        }
    }
}
