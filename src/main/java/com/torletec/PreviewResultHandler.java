/*
 * Receives the message posted after the preview request and updates the deposit form on the UI
 * thread. It takes the outcome from the activity's depositSucceeded flag and string fields, not
 * from the message contents, so those must be set before the message is sent. On failure it hides
 * both pages, blanks every form field and shows resultMessage. On success it copies the fields
 * into the preview labels, resets the spinners and switches to the preview page.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PreviewResultHandler extends Handler {
    final OpenDepositClickListener clickListener;

    PreviewResultHandler(OpenDepositClickListener clickListener) { super(); this.clickListener = clickListener; }

    @Override
    public void handleMessage(Message msg) {
        // The dialog is dismissed before the branch, so it closes whichever outcome arrives.
        clickListener.outer.progressDialog.dismiss();
        if (!clickListener.outer.depositSucceeded) {
            // With both frames gone, only the message view is left to show the failure text.
            clickListener.pageOne.setVisibility(View.GONE);
            clickListener.pageTwo.setVisibility(View.GONE);
            clickListener.outer.accountTypeName = "";
            clickListener.outer.accountTypeCode = "";
            clickListener.outer.currencyCode = "";
            clickListener.outer.tenureMonths = "";
            clickListener.outer.tenureDays = "";
            clickListener.outer.depositAmount = "";
            clickListener.outer.debitAccountNumber = "";
            clickListener.outer.maturityAccountNumber = "";
            clickListener.outer.tenureDisplay = "";
            clickListener.outer.interestRate = "";
            clickListener.outer.interestType = "";
            clickListener.outer.maturityAmount = "";
            clickListener.outer.maturityDate = "";
            clickListener.outer.messageView.setText(clickListener.outer.resultMessage);
        } else {
            // The labels read the activity's fields, which by now hold both the values copied by
            // the click listener and the interest and maturity values.
            clickListener.typeLabel.setText(clickListener.outer.accountTypeName);
            clickListener.amountLabel.setText(clickListener.outer.depositAmount);
            clickListener.tenureLabel.setText(clickListener.outer.tenureDisplay);
            clickListener.debitLabel.setText(clickListener.outer.debitAccountNumber);
            clickListener.maturityAccountLabel.setText(clickListener.outer.maturityAccountNumber);
            clickListener.interestRateLabel.setText(clickListener.outer.interestRate);
            clickListener.interestTypeLabel.setText(clickListener.outer.interestType);
            clickListener.maturityAmountLabel.setText(clickListener.outer.maturityAmount);
            clickListener.maturityDateLabel.setText(clickListener.outer.maturityDate);
            // The spinners go back to index 0, the placeholder, so a return to the entry page
            // starts with nothing chosen; the chosen values are already copied into the labels
            // above.
            clickListener.typeSpinner.setSelection(0);
            clickListener.debitSpinner.setSelection(0);
            clickListener.maturitySpinner.setSelection(0);
            clickListener.pageOne.setVisibility(View.GONE);
            clickListener.pageTwo.setVisibility(View.VISIBLE);
            // The flag is cleared after use, so a later message that never sets it is read as a
            // failure.
            clickListener.outer.depositSucceeded = false;
        }
    }
}
