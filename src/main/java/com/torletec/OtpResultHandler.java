/*
 * Runs on the UI thread after OtpRequestThread finishes. It dismisses the progress dialog and
 * shows resultDesc if it is non-empty; otherwise it stores the OTPID and switches from the form to
 * the confirmation panel.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class OtpResultHandler extends Handler {
    private final GenerateOtpClickListener clickListener;

    OtpResultHandler(GenerateOtpClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        clickListener.register.progressDialog.dismiss();

        // A non-empty resultDesc means failure; the form stays visible so the user can try again.
        if (clickListener.register.resultDesc.length() > 0) {
            clickListener.errorBuilder.setMessage(clickListener.register.resultDesc);
            clickListener.errorBuilder.show();
            return;
        }

        // Read from the reply that OtpRequestThread stored; buildRegisterRequest sends it on
        // submit.
        clickListener.register.otpId = BankActivity.parseTagValueChecked(clickListener.register.response, "OTPID");
        clickListener.register.formLayout.setVisibility(View.GONE);
        clickListener.register.confirmLayout.setVisibility(View.VISIBLE);
        // The confirmation panel repeats what the form fields and the spinner label show at this
        // moment.
        clickListener.register.mobileText.setText(clickListener.register.mobileInput.getText().toString());
        clickListener.register.userIdText.setText(clickListener.register.userIdInput.getText().toString());
        clickListener.register.emailText.setText(clickListener.register.emailInput.getText().toString());
        clickListener.register.accountNameText.setText(
                clickListener.register.accountSpinner.getSelectedItem().toString());
    }
}
