/*
 * Checks the confirmation screen's TPIN and, when one was sent, its OTP, then copies both into the
 * activity. It then shows the progress dialog and starts GroupToWalletConfirmRequestThread, which
 * reports back through GroupToWalletConfirmResultHandler. emailPinRequired is set earlier by
 * GroupToWalletSubmitResultHandler, and it decides whether an empty OTP is allowed.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds the views that the confirm request thread and result handler reach through this listener.
 */
class GroupToWalletConfirmClickListener implements View.OnClickListener
{
    final grptowallet activity;
    final AlertDialog.Builder alertDialogBuilder;
    final EditText    editTextTpin;
    final EditText    editTextOtp;
    final FrameLayout entryLayout;
    final FrameLayout confirmLayout;
    final TextView    textViewMessage;

    GroupToWalletConfirmClickListener(grptowallet activity,AlertDialog.Builder alertDialogBuilder,EditText editTextTpin,EditText editTextOtp,FrameLayout entryLayout,FrameLayout confirmLayout,TextView textViewMessage)
    {
        this.activity               =   activity;
        this.alertDialogBuilder     =   alertDialogBuilder;
        this.editTextTpin           =   editTextTpin;
        this.editTextOtp            =   editTextOtp;
        this.entryLayout            =   entryLayout;
        this.confirmLayout          =   confirmLayout;
        this.textViewMessage        =   textViewMessage;
    }

    @Override
    public void onClick(View v)
    {
       // The network check comes before any field check, so an offline tap shows only that
       // message.
       if(!(BankActivity.isNetworkAvailable(activity.getParent())))
        {
            alertDialogBuilder.setMessage(R.string.IDS_NO_NETWORK);
            alertDialogBuilder.show();
            return;
        }

        //Check if the Transaction PIN is set
        if (editTextTpin.getText().toString().length()==0)
        {
            alertDialogBuilder.setMessage(R.string.IDS_ENTER_TPIN);
            alertDialogBuilder.show();
            editTextTpin.requestFocus();
            activity.tpin  = "";
            return;
        }

        // The OTP is required only when emailPinRequired is true, which the submit result handler
        // sets when an SMS or email OTP was sent.
        if (activity.emailPinRequired==true && editTextOtp.getText().toString().length()==0)
        {
            alertDialogBuilder.setMessage(R.string.IDS_ENTER_OTP);
            alertDialogBuilder.show();
            editTextOtp.requestFocus();
            activity.emailPin  = "";
            return;
        }


        //Accept Inputs
        activity.tpin        = editTextTpin.getText().toString();
        // Copied even when no OTP was asked for, so emailPin may be empty.
        activity.emailPin    = editTextOtp.getText().toString();

        //Handle for processing
        activity.progressDialog.show();

        // The handler is built on the UI thread, so its handleMessage also runs there and may
        // touch views.
        GroupToWalletConfirmResultHandler handler = new GroupToWalletConfirmResultHandler(this);

        // The thread writes its outcome into the activity's fields, which the handler reads once
        // it is signalled.
        GroupToWalletConfirmRequestThread requestThread = new GroupToWalletConfirmRequestThread(this,handler);
        requestThread.start();
    }
}
