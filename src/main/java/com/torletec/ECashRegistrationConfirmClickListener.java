/*
 * Handles the confirm button of the registration screen. It requires a non-empty email pin, then
 * shows the progress dialog and starts RegistrationRequestThread, whose result goes to a
 * RegistrationResultHandler built from this listener.
 */
package com.torletec;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

class ECashRegistrationConfirmClickListener implements View.OnClickListener {
    final eCashRegistration registration;
    final AlertDialog.Builder validationBuilder;
    final AlertDialog.Builder successBuilder;

    ECashRegistrationConfirmClickListener(eCashRegistration activity, AlertDialog.Builder validationDialog, AlertDialog.Builder successDialog) {
        registration = activity;
        validationBuilder = validationDialog;
        successBuilder = successDialog;
    }

    @Override
    public void onClick(View view) {
        // An empty pin shows the validation alert and returns, so no request and no progress
        // dialog are started.
        if (TextUtils.isEmpty(registration.emailPinEditText.getText().toString())) {
            validationBuilder.setMessage(registration.getString(R.string.enter_email_pin_message));
            validationBuilder.show();
            return;
        }

        registration.progressDialog.show();
        RegistrationResultHandler resultHandler = new RegistrationResultHandler(this);
        new RegistrationRequestThread(this, resultHandler).start();
    }
}
