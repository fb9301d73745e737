/*
 * Handles the submit button on the confirmation panel. With a non-empty PIN, it shows the progress
 * dialog and starts a RegisterRequestThread that reports to a RegisterResultHandler created here
 * on the UI thread.
 */
package com.torletec;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import app.resources.ResourceIds2;

class RegisterClickListener implements View.OnClickListener {
    final AirtelRegister register;
    final AlertDialog.Builder errorBuilder;
    final AlertDialog.Builder finishBuilder;

    RegisterClickListener(AirtelRegister register, AlertDialog.Builder errorBuilder,
                          AlertDialog.Builder finishBuilder) {
        this.register = register;
        this.errorBuilder = errorBuilder;
        this.finishBuilder = finishBuilder;
    }

    @Override
    public void onClick(View v) {
        // Only the PIN is checked here; an empty field shows the error and sends nothing.
        if (TextUtils.isEmpty(register.pinInput.getText().toString())) {
            errorBuilder.setMessage(register.getString(ResourceIds2.emptyPinMessage));
            errorBuilder.show();
            return;
        }

        register.progressDialog.show();
        RegisterResultHandler handler = new RegisterResultHandler(this);
        new RegisterRequestThread(this, handler).start();
    }
}
