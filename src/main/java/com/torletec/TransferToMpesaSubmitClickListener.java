/*
 * Checks the transfer-to-mobile form on the UI thread and, once every check passes, copies the
 * entered values onto the transfertompesa activity and starts the request in the background. The
 * checks run in a fixed order: network, account, mobile number, then amount. Each stops at its own
 * failure with a message through the shared AlertDialog.Builder. On success the progress dialog is
 * shown, a TransferToMpesaResultHandler is built here on the UI thread, and a SendRequestThread is
 * started with this listener and that handler.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class TransferToMpesaSubmitClickListener implements View.OnClickListener {
    /**
     * Receives the validated input in its debitAccount, mobileNumber, amount and narrative fields,
     * which this listener writes before the thread starts.
     */
    final transfertompesa transfer;
    final AlertDialog.Builder alertBuilder;
    final EditText amountField;
    final EditText narrativeField;
    /**
     * The layouts and views from entryLayout to otpLayout are not read in onClick; they travel
     * with this listener into the result handler and the request thread.
     */
    final FrameLayout entryLayout;
    final FrameLayout confirmLayout;
    final TextView accountView;
    final TextView mobileView;
    final TextView amountView;
    final TextView narrativeView;
    final EditText tpinField;
    final TableLayout otpLayout;

    TransferToMpesaSubmitClickListener(transfertompesa transfer,
                        AlertDialog.Builder alertBuilder,
                        EditText amountField,
                        EditText narrativeField,
                        FrameLayout entryLayout,
                        FrameLayout confirmLayout,
                        TextView accountView,
                        TextView mobileView,
                        TextView amountView,
                        TextView narrativeView,
                        EditText tpinField,
                        TableLayout otpLayout) {
        this.transfer = transfer;
        this.alertBuilder = alertBuilder;
        this.amountField = amountField;
        this.narrativeField = narrativeField;
        this.entryLayout = entryLayout;
        this.confirmLayout = confirmLayout;
        this.accountView = accountView;
        this.mobileView = mobileView;
        this.amountView = amountView;
        this.narrativeView = narrativeView;
        this.tpinField = tpinField;
        this.otpLayout = otpLayout;
    }

    public void onClick(View v) {

        if (!BankActivity.isNetworkAvailable(transfer)) {
            alertBuilder.setMessage(ResourceIds2.noNetworkMessage);
            alertBuilder.show();

            return;
        }

        // The spinner's prompt entry, compared ignoring case, counts as no selection; debitAccount
        // is cleared so an earlier value is not left behind.
        if (transfer.accountSpinner.getSelectedItem().toString().equalsIgnoreCase(transfer.getResources().getString(ResourceIds2.selectAccountPrompt))) {
            alertBuilder.setMessage(ResourceIds2.chooseAccountMessage);
            alertBuilder.show();
            transfer.accountSpinner.requestFocus(0);
            transfer.debitAccount = "";
            return;
        }

        // Only an empty mobile number is rejected; its format is not checked here.
        if (transfer.phoneField.getText().toString().length() == 0) {
            alertBuilder.setMessage(ResourceIds2.enterMobileMessage);
            alertBuilder.show();
            transfer.phoneField.requestFocus();
            transfer.mobileNumber = "";
            return;
        }

        // Only empty text is rejected, so "0" or any other text reaches the request as typed.
        if (amountField.getText().toString().length() == 0) {
            alertBuilder.setMessage(ResourceIds2.enterAmountMessage);
            alertBuilder.show();
            amountField.requestFocus();
            transfer.amount = "";
            return;
        }


        // The spinner position indexes BankActivity.operativeAccounts directly, so that list must
        // hold the accounts in the same order as the spinner items.
        transfer.debitAccount = BankActivity.operativeAccounts.get(transfer.accountSpinner.getSelectedItemPosition());
        transfer.mobileNumber = transfer.phoneField.getText().toString();
        transfer.amount = amountField.getText().toString();
        // Grouping commas are stripped, so "1,500.00" is stored as "1500.00".
        transfer.amount = transfer.amount.replace(",", "");
        // The narrative is not validated and may be empty.
        transfer.narrative = narrativeField.getText().toString();
        transfer.progressDialog.show();

        // The handler is created inside onClick, so it is bound to the UI thread's looper and can
        // touch views when the thread reports back.
        TransferToMpesaResultHandler handler = new TransferToMpesaResultHandler(this);
        SendRequestThread thread = new SendRequestThread(this, handler);
        thread.start();
    }

}
