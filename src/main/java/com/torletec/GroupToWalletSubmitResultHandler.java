/*
 * Runs on the UI thread after the submit request finishes. On failure it returns to the entry
 * panel and clears the transaction fields. On success it fills the confirmation summary, shows the
 * confirmation panel and decides whether an OTP must be entered. The emailPinRequired value it
 * sets controls the OTP check in GroupToWalletConfirmClickListener.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.Toast;

class GroupToWalletSubmitResultHandler extends Handler
{
    final GroupToWalletSubmitClickListener listener;

    GroupToWalletSubmitResultHandler(GroupToWalletSubmitClickListener listener)
      {
        this.listener = listener;
      }

    @Override
    public void handleMessage(Message msg)
    {
        listener.activity.progressDialog.dismiss();

        // A failure clears every transaction field and also emailPinRequired, so a later
        // confirmation cannot reuse parts of this attempt.
        if(listener.activity.success == false)
        {
            listener.entryLayout.setVisibility(FrameLayout.VISIBLE);
            listener.confirmLayout.setVisibility(FrameLayout.GONE);
            listener.activity.debitAccount = "";
            listener.activity.amount  = "";
            listener.activity.remarks = "";
            listener.activity.currencyCode  = "";
            listener.activity.emailSent     = "";
            listener.activity.smsSent       = "";
            listener.activity.scrollId      = "";
            listener.activity.emailPinRequired = false;
            listener.textViewMessage.setText(listener.activity.message);
        }
        else
        {
            // The summary shows what was submitted, and the wallet row shows
            // BankActivity.emptyValue.
            listener.textViewDebitAccount.setText(listener.activity.debitAccount);
            listener.textViewWallet.setText(BankActivity.emptyValue);
            listener.textViewAmount.setText(listener.activity.amount);
            listener.textViewRemarks.setText(listener.activity.remarks);
            listener.editTextTpin.setText("");
            listener.editTextOtp.setText("");
            // The spinner goes back to position 0 and the TPIN field gets focus, ready for
            // confirmation.
            listener.accountSpinner.setSelection(0);
            listener.entryLayout.setVisibility(FrameLayout.GONE);
            listener.confirmLayout.setVisibility(FrameLayout.VISIBLE);
            listener.editTextTpin.requestFocus(0);

            // Either flag equal to "1" turns on the OTP step. With both set, the text becomes "**
            // OTP Sent To :  - SMS  - Email".
            if(listener.activity.smsSent.equalsIgnoreCase("1") || listener.activity.emailSent.equalsIgnoreCase("1"))
            {
                System.out.println("hi " + listener.activity.smsSent + ":" + listener.activity.emailSent);
                String otpSentTo = "** OTP Sent To :  ";

                if(listener.activity.smsSent.equalsIgnoreCase("1"))
                    otpSentTo = otpSentTo + "- SMS ";

                if(listener.activity.emailSent.equalsIgnoreCase("1"))
                    otpSentTo = otpSentTo + " - Email";

                //Display an OTP popup
                Toast.makeText(listener.activity, otpSentTo, Toast.LENGTH_SHORT).show();

                listener.tableLayoutOtp.setVisibility(TableLayout.VISIBLE);
                // With this set, the confirm listener refuses an empty OTP field.
                listener.activity.emailPinRequired = true;
                listener.textViewMessage.setText(otpSentTo);
            }
            else
            {
                System.out.println("hi " + listener.activity.smsSent + ":" + listener.activity.emailSent);
                // When no OTP was sent, the OTP row is hidden and not required.
                listener.tableLayoutOtp.setVisibility(TableLayout.GONE);
                listener.activity.emailPinRequired = false;
                listener.textViewMessage.setText("");
            }

        }

        // success is reset after every result, so the next result handler cannot see a stale true.
        listener.activity.success = false;
    }
  }
