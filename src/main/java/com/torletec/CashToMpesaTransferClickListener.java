package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class CashToMpesaTransferClickListener implements View.OnClickListener {

    final transfercashtompesa activity;
    final AlertDialog.Builder alertBuilder;

    final Spinner mnoSpinner;
    final Spinner accountSpinner;
    final EditText mobileField;
    final EditText amountField;
    final EditText referenceField;
    final FrameLayout formLayout;
    final FrameLayout otpLayout;
    final TextView mnoView;
    final TextView dracView;
    final TextView mobileView;
    final TextView amountView;
    final TextView referenceView;
    final EditText tpinField;
    final EditText emailPinField;
    final TableLayout otpTable;

    CashToMpesaTransferClickListener(transfercashtompesa activity,
            AlertDialog.Builder alertBuilder, // alert dialog
            Spinner mnoSpinner,
            Spinner accountSpinner,
            EditText mobileField,
            EditText amountField,
            EditText referenceField,
            FrameLayout formLayout,
            FrameLayout otpLayout,
            TextView mnoView,
            TextView dracView,
            TextView mobileView,
            TextView amountView,
            TextView referenceView,
            EditText tpinField,
            EditText emailPinField,
            TableLayout otpTable) {
        this.activity = activity;
        this.alertBuilder = alertBuilder;
        this.mnoSpinner = mnoSpinner;
        this.accountSpinner = accountSpinner;
        this.mobileField = mobileField;
        this.amountField = amountField;
        this.referenceField = referenceField;
        this.formLayout = formLayout;
        this.otpLayout = otpLayout;
        this.mnoView = mnoView;
        this.dracView = dracView;
        this.mobileView = mobileView;
        this.amountView = amountView;
        this.referenceView = referenceView;
        this.tpinField = tpinField;
        this.emailPinField = emailPinField;
        this.otpTable = otpTable;
    }

    @Override
    public void onClick(View v) {

        if (!BankActivity.isNetworkAvailable(activity.getParent())) { // check network availability
            alertBuilder.setMessage(ResourceIds2.networkUnavailable); // prompt for service availability
            alertBuilder.show(); // display alert
        } else {
            // ++ Check on values of spinner ++
            if (mnoSpinner.getSelectedItem().toString()
                    .equalsIgnoreCase(activity.getResources().getString(ResourceIds2.defaultSelection))) {
                // check to see that spinner is not on default
                alertBuilder.setMessage(ResourceIds2.mnoRequired); // prompt to select an mno/bank provider
                alertBuilder.show(); // display the prompt
                mnoSpinner.requestFocus(0); // set focus to the spinner
                activity.mnoName = "";
                activity.mnoCode = "";
                activity.currency = "";
            } else if (accountSpinner.getSelectedItem().toString()
                    .equalsIgnoreCase(activity.getResources().getString(ResourceIds2.defaultSelection))) {
                // check to see that spinner is not on default
                alertBuilder.setMessage(ResourceIds2.accountRequired); // prompt to select an account
                alertBuilder.show(); // display the prompt
                accountSpinner.requestFocus(0); // set focus to the spinner
                activity.dracNo = "";
            } else if (mobileField.getText().toString().length() == 0) {
                // check to see that the mpesa mobile no field is not empty
                alertBuilder.setMessage(ResourceIds2.mobileRequired);
                // prompt user to enter a valid mpesa mobile no
                alertBuilder.show(); // display alert
                mobileField.requestFocus(); // set focus to the field
                activity.mpesaMobileNo = "";
            } else if (amountField.getText().toString().length() == 0) {
                // check to see that the amount field is not empty
                alertBuilder.setMessage(ResourceIds2.amountRequired); // prompt user to enter an amount
                alertBuilder.show(); // display alert
                amountField.requestFocus(); // set focus to the field
                activity.amount = "";
            } else {
                activity.mnoName = (String) transfercashtompesa.mnoNames.get(mnoSpinner.getSelectedItemPosition());
                activity.mnoCode = (String) transfercashtompesa.mnoCodes.get(mnoSpinner.getSelectedItemPosition());
                activity.currency = (String) transfercashtompesa.currencies.get(mnoSpinner.getSelectedItemPosition());
                activity.dracNo = accountSpinner.getSelectedItem().toString();
                activity.mpesaMobileNo = mobileField.getText().toString();
                activity.amount = amountField.getText().toString();
                activity.reference = referenceField.getText().toString();
                activity.progressDialog.show();

                final CashToMpesaResultHandler handler = new CashToMpesaResultHandler(this);

                new CashToMpesaTransferThread(this, handler).start();
            }
        }
    }
}
