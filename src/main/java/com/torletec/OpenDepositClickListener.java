/*
 * Checks the deposit entry page when the preview button is clicked, copies the chosen values into
 * the activity's fields, and starts a background request. The checks run in a fixed order:
 * network, account type, debit account, maturity account, amount, then tenure. The first check
 * that fails shows the shared alert, focuses the control at fault and returns. When every check
 * passes, spinner positions are turned into codes through the activity's static parallel lists,
 * the progress dialog is shown, and a PreviewResultHandler that holds this listener is handed to a
 * new OpenDepositPreviewRequestThread. The views stored here are the ones that handler later fills
 * or hides.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

class OpenDepositClickListener implements View.OnClickListener {
    /**
     * The activity that receives the form values; its progress dialog, message view and flags are
     * also read by PreviewResultHandler through this field.
     */
    final opennewdeposit outer;
    final AlertDialog.Builder alertBuilder;
    final Spinner typeSpinner;
    final Spinner debitSpinner;
    final Spinner maturitySpinner;
    final EditText amountField;
    final EditText monthsField;
    final EditText daysField;
    final FrameLayout pageOne;
    final FrameLayout pageTwo;
    final TextView typeLabel;
    final TextView amountLabel;
    final TextView tenureLabel;
    final TextView debitLabel;
    final TextView maturityAccountLabel;
    final TextView interestRateLabel;
    final TextView interestTypeLabel;
    final TextView maturityAmountLabel;
    final TextView maturityDateLabel;

    OpenDepositClickListener(opennewdeposit outer, AlertDialog.Builder alertBuilder, Spinner typeSpinner, Spinner debitSpinner,
            Spinner maturitySpinner, EditText amountField, EditText monthsField, EditText daysField, FrameLayout pageOne,
            FrameLayout pageTwo, TextView typeLabel, TextView amountLabel, TextView tenureLabel, TextView debitLabel,
            TextView maturityAccountLabel, TextView interestRateLabel, TextView interestTypeLabel,
            TextView maturityAmountLabel, TextView maturityDateLabel) {
        this.outer = outer;
        this.alertBuilder = alertBuilder;
        this.typeSpinner = typeSpinner;
        this.debitSpinner = debitSpinner;
        this.maturitySpinner = maturitySpinner;
        this.amountField = amountField;
        this.monthsField = monthsField;
        this.daysField = daysField;
        this.pageOne = pageOne;
        this.pageTwo = pageTwo;
        this.typeLabel = typeLabel;
        this.amountLabel = amountLabel;
        this.tenureLabel = tenureLabel;
        this.debitLabel = debitLabel;
        this.maturityAccountLabel = maturityAccountLabel;
        this.interestRateLabel = interestRateLabel;
        this.interestTypeLabel = interestTypeLabel;
        this.maturityAmountLabel = maturityAmountLabel;
        this.maturityDateLabel = maturityDateLabel;
    }

    @Override
    public void onClick(View v) {
        // The network check comes first, so an offline user sees only the network message and none
        // of the field alerts.
        if (!BankActivity.isNetworkAvailable(outer)) {
            alertBuilder.setMessage(ResourceIds2.noNetwork);
            alertBuilder.show();
            return;
        }

        // A spinner whose current item text equals the selectPrompt resource, ignoring case,
        // counts as having no choice; the type-related fields are blanked so no value from an
        // earlier pass survives.
        if (typeSpinner.getSelectedItem().toString().equalsIgnoreCase(outer.getResources().getString(ResourceIds2.selectPrompt))) {
            alertBuilder.setMessage(ResourceIds2.selectAccountType);
            alertBuilder.show();
            typeSpinner.requestFocus(0);
            outer.accountTypeName = "";
            outer.accountTypeCode = "";
            outer.currencyCode = "";
            return;
        }

        // Same placeholder test as for the type spinner; only the debit account number is cleared
        // on this path.
        if (debitSpinner.getSelectedItem().toString().equalsIgnoreCase(outer.getResources().getString(ResourceIds2.selectPrompt))) {
            alertBuilder.setMessage(ResourceIds2.selectDebitAccount);
            alertBuilder.show();
            debitSpinner.requestFocus(0);
            outer.debitAccountNumber = "";
            return;
        }

        if (maturitySpinner.getSelectedItem().toString().equalsIgnoreCase(outer.getResources().getString(ResourceIds2.selectPrompt))) {
            alertBuilder.setMessage(ResourceIds2.selectMaturityAccount);
            alertBuilder.show();
            maturitySpinner.requestFocus(0);
            outer.maturityAccountNumber = "";
            return;
        }

        // Only emptiness is checked, so any non-empty text is passed on unchanged as the deposit
        // amount.
        if (amountField.getText().toString().length() == 0) {
            alertBuilder.setMessage(ResourceIds2.enterAmount);
            alertBuilder.show();
            amountField.requestFocus();
            outer.tenureMonths = "";
            return;
        }

        // Tenure passes when either box is filled; for example, months "6" with days left empty
        // goes ahead with tenureDays set to "".
        if (monthsField.getText().toString().length() == 0 && daysField.getText().toString().length() == 0) {
            alertBuilder.setMessage(ResourceIds2.enterTenure);
            alertBuilder.show();
            monthsField.requestFocus();
            outer.tenureMonths = "";
            outer.tenureDays = "";
            return;
        }

        // The spinner position indexes the static lists directly, so position 2 takes element 2 of
        // names, codes and currencies; this holds only while the lists are in the adapter's order,
        // with the placeholder at index 0.
        outer.accountTypeName = (String) opennewdeposit.accountTypeNames.get(typeSpinner.getSelectedItemPosition());
        outer.accountTypeCode = (String) opennewdeposit.accountTypeCodes.get(typeSpinner.getSelectedItemPosition());
        outer.currencyCode = (String) opennewdeposit.accountTypeCurrencies.get(typeSpinner.getSelectedItemPosition());
        outer.depositAmount = amountField.getText().toString();
        outer.tenureMonths = monthsField.getText().toString();
        outer.tenureDays = daysField.getText().toString();
        // Both the debit and maturity spinners index accountNumbers, because both adapters show
        // accountDisplayNames, which is filled in step with it.
        outer.debitAccountNumber = (String) opennewdeposit.accountNumbers.get(debitSpinner.getSelectedItemPosition());
        outer.maturityAccountNumber = (String) opennewdeposit.accountNumbers.get(maturitySpinner.getSelectedItemPosition());

        // Months and days are joined with a space for the preview label; for example, "6" and "15"
        // give "6 15", and "6" with no days gives "6 ".
        String displayTenure = monthsField.getText().toString() + " " + daysField.getText().toString();
        outer.tenureDisplay = displayTenure;

        // The dialog stays up until PreviewResultHandler dismisses it when a message arrives.
        outer.progressDialog.show();

        // The handler is created here on the UI thread, so its messages are handled on that
        // thread's looper and it may touch views.
        Handler handler = new PreviewResultHandler(this);

        Thread thread = new OpenDepositPreviewRequestThread(this, handler);
        thread.start();
    }
}
