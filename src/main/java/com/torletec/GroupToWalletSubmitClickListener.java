/*
 * Checks the entry form of the group-to-wallet transfer: a debit account must be chosen, it must
 * differ from the wallet account, and an amount is required. It writes the debit account,
 * currency, amount and remarks into the activity. It then shows the progress dialog and starts
 * SubmitRequestThread with GroupToWalletSubmitResultHandler. That handler moves the screen to the
 * confirmation panel that GroupToWalletConfirmClickListener acts on. Many of the views held here
 * are used only by that result handler.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

class GroupToWalletSubmitClickListener implements View.OnClickListener
{
    final grptowallet activity;
    final Spinner          accountSpinner;
    final AlertDialog.Builder alertDialogBuilder;
    final EditText         editTextAmount;
    final EditText         editTextWallet;
    final EditText         editTextRemarks;
    final FrameLayout      entryLayout;
    final FrameLayout      confirmLayout;
    final TextView         textViewMessage;
    final TextView         textViewDebitAccount;
    final TextView         textViewWallet;
    final TextView         textViewAmount;
    final TextView         textViewRemarks;
    final EditText         editTextTpin;
    final EditText         editTextOtp;
    final TableLayout      tableLayoutOtp;


    GroupToWalletSubmitClickListener(grptowallet activity,Spinner accountSpinner,AlertDialog.Builder alertDialogBuilder,EditText editTextAmount,EditText editTextWallet,EditText editTextRemarks,FrameLayout entryLayout,FrameLayout confirmLayout,TextView textViewMessage,
                        TextView textViewDebitAccount,TextView textViewWallet,TextView textViewAmount,TextView textViewRemarks,EditText editTextTpin,EditText editTextOtp,TableLayout tableLayoutOtp)
    {
        this.activity              = activity;
        this.accountSpinner        = accountSpinner;
        this.alertDialogBuilder    = alertDialogBuilder;
        this.editTextAmount        = editTextAmount;
        this.editTextWallet        = editTextWallet;
        this.editTextRemarks       = editTextRemarks;
        this.entryLayout           = entryLayout;
        this.confirmLayout         = confirmLayout;
        this.textViewMessage       = textViewMessage;
        this.textViewDebitAccount  = textViewDebitAccount;
        this.textViewWallet        = textViewWallet;
        this.textViewAmount        = textViewAmount;
        this.textViewRemarks       = textViewRemarks;
        this.editTextTpin          = editTextTpin;
        this.editTextOtp           = editTextOtp;
        this.tableLayoutOtp        = tableLayoutOtp;
    }

    @Override
    public void onClick(View v)
    {
        // Choosing the prompt entry clears debitAccount, so no earlier account remains in place.
        if (accountSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.IDS_SELECT)))
        {
            alertDialogBuilder.setMessage(R.string.IDS_SELECT_ACCOUNT);
            alertDialogBuilder.show();
            accountSpinner.requestFocus(0);
            activity.debitAccount = "";
            return;
        }

        //Debit Account
        activity.debitAccount = accountSpinner.getSelectedItem().toString();
        // The currency is looked up by spinner position, so operativeCurrencies must be in the
        // same order as the spinner's entries.
        activity.currencyCode = BankActivity.operativeCurrencies.get(accountSpinner.getSelectedItemPosition());

        // The comparison ignores case, so moving money from the wallet account to itself is
        // refused.
        if( activity.debitAccount.equalsIgnoreCase(BankActivity.walletAcNo))
        {
            alertDialogBuilder.setMessage(R.string.IDS_SAME_ACCOUNT);
            alertDialogBuilder.show();
            accountSpinner.requestFocus();
            return;
        }

        //Get the Currency Code
        String fromCurrencyCode = BankActivity.operativeCurrencies.get(accountSpinner.getSelectedItemPosition());
        String toCurrencyCode   = BankActivity.operativeCurrencies.get(accountSpinner.getSelectedItemPosition());

        if(! ( fromCurrencyCode.equalsIgnoreCase(toCurrencyCode)))
        {
            alertDialogBuilder.setMessage(R.string.IDS_CURRENCY_MISMATCH);
            alertDialogBuilder.show();
            accountSpinner.requestFocus();
            return;
        }

        //Amount
        if (editTextAmount.getText().toString().length()==0)
        {
            alertDialogBuilder.setMessage(R.string.IDS_ENTER_AMOUNT);
            alertDialogBuilder.show();
            editTextAmount.requestFocus();
            activity.amount  = "";
            return;
        }

        activity.amount  = editTextAmount.getText().toString();
        // Remarks are optional and may be stored as an empty string.
        activity.remarks = editTextRemarks.getText().toString();

        //Submit for processing
        activity.progressDialog.show();

        //Generate the transaction on the server
        GroupToWalletSubmitResultHandler handler = new GroupToWalletSubmitResultHandler(this);

        // The result handler reads the activity's success, message, smsSent and emailSent once
        // this thread signals it.
        SubmitRequestThread requestThread = new SubmitRequestThread(this,handler);
        requestThread.start();
    }
}
