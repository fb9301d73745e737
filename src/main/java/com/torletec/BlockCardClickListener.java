/*
 * Checks the block-card form when its submit button is pressed and, if the input passes, starts a
 * background request. The checks run in order: a real card chosen in the spinner, a non-empty
 * password, then network availability. Each failure shows the shared alert builder with its own
 * message and stops there. On success it shows the activity's progress dialog and hands itself,
 * with a result handler, to a BlockRequestThread, which reads the spinner, the password field and
 * the activity fields held here.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import resources.StringIds;

class BlockCardClickListener implements View.OnClickListener {
    final AlertDialog.Builder dialogBuilder;
    final EditText passwordInput;
    final TextView resultView;
    final Spinner cardSpinner;
    final cardlost activity;

    BlockCardClickListener(cardlost activity, Spinner spinner, AlertDialog.Builder builder,
                           EditText editText, TextView textView) {
        this.activity = activity;
        this.cardSpinner = spinner;
        this.dialogBuilder = builder;
        this.passwordInput = editText;
        this.resultView = textView;
    }

    @Override
    public void onClick(View view) {
        // Entry 0 of the spinner is the prompt string that cardlost.loadCardList inserts, so a
        // case-insensitive match with it means no card has been chosen yet.
        if (this.cardSpinner.getSelectedItem().toString().equalsIgnoreCase(this.activity.getResources().getString(StringIds.selectCardPrompt))) {
            this.dialogBuilder.setMessage(StringIds.noCardSelectedMessage);
            this.dialogBuilder.show();
            this.cardSpinner.requestFocus(0);
            return;
        }
        if (this.passwordInput.getText().toString().length() == 0) {
            this.dialogBuilder.setMessage(StringIds.enterPasswordMessage);
            this.dialogBuilder.show();
            this.passwordInput.requestFocus();
            return;
        }
        if (!BankActivity.isNetworkAvailable(this.activity.getParent())) {
            this.dialogBuilder.setMessage(StringIds.noNetworkMessage);
            this.dialogBuilder.show();
            return;
        }
        // Shows the activity's current statusMessage before the request starts; the thread clears
        // it and then fills it with the new outcome.
        this.resultView.setText(this.activity.statusMessage);
        this.activity.progressDialog.show();
        // The thread ends every path by sending empty message 0 to this handler.
        BlockCardResultHandler resultHandler = new BlockCardResultHandler(this);
        new BlockRequestThread(this, resultHandler).start();
    }
}
