/*
 * Completes the OTP request on the UI thread after dismissing the progress dialog. If there is an
 * error, it shows the worker's error text and stops. Otherwise it stores the OTP id, swaps the
 * form panel for the OTP panel, echoes the alias and chosen account, and tells the user a code was
 * sent.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ECashRegistrationOtpSentHandler extends Handler {
    final ECashRegistrationSendOtpClickListener listener;

    ECashRegistrationOtpSentHandler(ECashRegistrationSendOtpClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        listener.registration.progressDialog.dismiss();

        if (listener.registration.errorMessage.length() > 0) {
            listener.dialogBuilder.setMessage(listener.registration.errorMessage);
            listener.dialogBuilder.show();
            return;
        }

        // Taken from the OTPID tag of the upper-cased reply and kept on the activity.
        listener.registration.otpId = BankActivity.parseTagValueChecked(listener.registration.responseXml, "OTPID");
        listener.registration.formLayout.setVisibility(View.GONE);
        listener.registration.otpLayout.setVisibility(View.VISIBLE);
        listener.registration.aliasText.setText(listener.registration.aliasEditText.getText().toString());
        listener.registration.selectedAccountText.setText(listener.registration.accountSpinner.getSelectedItem().toString());
        listener.dialogBuilder.setMessage("Otp sent to registered email id/ Phone number.");
        listener.dialogBuilder.show();
    }
}
