/*
 * Checks the registration form before an OTP is requested: an account must be chosen and the alias
 * must be non-empty. Only after both pass are the progress dialog shown and
 * ECashRegistrationOtpRequestThread started with an ECashRegistrationOtpSentHandler.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;

class ECashRegistrationSendOtpClickListener implements View.OnClickListener {
    final eCashRegistration registration;
    final AlertDialog.Builder dialogBuilder;

    ECashRegistrationSendOtpClickListener(eCashRegistration activity, AlertDialog.Builder builder) {
        registration = activity;
        dialogBuilder = builder;
    }

    @Override
    public void onClick(View view) {
        // Spinner position 0 counts as no account chosen; each failed check shows its alert and
        // returns early.
        if (registration.accountSpinner.getSelectedItemPosition() == 0) {
            dialogBuilder.setMessage(R.string.select_account_message);
            dialogBuilder.show();
            return;
        }

        if (registration.aliasEditText.getText().toString().equals("")) {
            dialogBuilder.setMessage(R.string.enter_alias_message);
            dialogBuilder.show();
            return;
        }

        registration.progressDialog.show();
        ECashRegistrationOtpSentHandler otpHandler = new ECashRegistrationOtpSentHandler(this);
        new ECashRegistrationOtpRequestThread(this, otpHandler).start();
    }
}
