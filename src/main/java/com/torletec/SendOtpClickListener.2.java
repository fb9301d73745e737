package com.torletec;

import android.app.AlertDialog;
import android.view.View;

class SendOtpClickListener implements View.OnClickListener {
    final eCashRegistration registration;
    final AlertDialog.Builder dialogBuilder;

    SendOtpClickListener(eCashRegistration activity, AlertDialog.Builder builder) {
        registration = activity;
        dialogBuilder = builder;
    }

    @Override
    public void onClick(View view) {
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

        registration.progressDialog62.show();
        OtpSentHandler otpHandler = new OtpSentHandler(this);
        new OtpRequestThread(this, otpHandler).start();
    }
}
