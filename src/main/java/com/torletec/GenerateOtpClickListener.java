/*
 * Handles the OTP button: while the spinner still shows its prompt at position 0 it shows the
 * no-account error; otherwise it shows the progress dialog and starts an OtpRequestThread.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;

import app.resources.ResourceIds2;

class GenerateOtpClickListener implements View.OnClickListener {
    final AirtelRegister register;
    final AlertDialog.Builder errorBuilder;

    GenerateOtpClickListener(AirtelRegister register, AlertDialog.Builder errorBuilder) {
        this.register = register;
        this.errorBuilder = errorBuilder;
    }

    @Override
    public void onClick(View v) {
        if (register.accountSpinner.getSelectedItemPosition() == 0) {
            errorBuilder.setMessage(ResourceIds2.noAccountMessage);
            errorBuilder.show();
            return;
        }

        register.progressDialog.show();
        // Created here in onClick so it binds to the UI thread and its handleMessage can update
        // views.
        OtpResultHandler handler = new OtpResultHandler(this);
        new OtpRequestThread(this, handler).start();
    }
}
