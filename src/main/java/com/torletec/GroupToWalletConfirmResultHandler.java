/*
 * Runs on the UI thread once the confirm request thread signals. It dismisses the progress dialog
 * and shows the activity's message.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

class GroupToWalletConfirmResultHandler extends Handler
{
    final GroupToWalletConfirmClickListener listener;

    GroupToWalletConfirmResultHandler(GroupToWalletConfirmClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg)
    {
        listener.activity.progressDialog.dismiss();

        // After a failure the confirmation panel stays visible with the error, so the user can
        // enter the PIN again. After a success both panels are hidden and only the message
        // remains.
        if(listener.activity.success == false)
        {
            // Both entry fields are cleared in either branch, so the PIN and OTP are never left on
            // screen.
            listener.editTextTpin.setText("");
            listener.editTextOtp.setText("");
            listener.entryLayout.setVisibility(FrameLayout.GONE);
            listener.confirmLayout.setVisibility(FrameLayout.VISIBLE);
            listener.textViewMessage.setText(listener.activity.message);
        }
        else
        {
            listener.editTextTpin.setText("");
            listener.editTextOtp.setText("");
            listener.entryLayout.setVisibility(FrameLayout.GONE);
            listener.confirmLayout.setVisibility(FrameLayout.GONE);
            listener.textViewMessage.setText(listener.activity.message);
        }
    }
}
