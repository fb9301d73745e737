/*
 * Turns the shared responseXml and errorMessage into a success or error dialog once
 * RegistrationRequestThread sends its message, handling it on the thread whose looper this handler
 * was created on.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class RegistrationResultHandler extends Handler {
    final ECashRegistrationConfirmClickListener listener;

    RegistrationResultHandler(ECashRegistrationConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        listener.registration.progressDialog.dismiss();

        // Result codes 0 and -1 both count as success; the account shown is taken from
        // accountNumbers by spinner position, which lines up because both lists begin with the
        // same placeholder.
        if ((BankActivity.parseTagValueChecked(listener.registration.responseXml, "RESULTCODE").equals("0"))
                || BankActivity.parseTagValueChecked(listener.registration.responseXml, "RESULTCODE").equals("-1")) {
            listener.successBuilder.setMessage("eCash Registration Successfully Done For Account No : " + (String) listener.registration.accountNumbers.get(listener.registration.accountSpinner.getSelectedItemPosition()));
            listener.successBuilder.show();
        } else {
            listener.validationBuilder.setMessage(listener.registration.errorMessage);
            listener.validationBuilder.show();
        }
    }
}
