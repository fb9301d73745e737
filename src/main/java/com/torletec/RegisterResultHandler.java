/*
 * Runs on the UI thread after RegisterRequestThread finishes: it dismisses the progress dialog and
 * shows resultDesc in one of two dialogs, chosen by the RESULTCODE in the stored reply.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class RegisterResultHandler extends Handler {
    private final RegisterClickListener clickListener;

    RegisterResultHandler(RegisterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        clickListener.register.progressDialog.dismiss();

        // Codes 0 and -1 use the closing dialog, which finishes the screen when dismissed. Any
        // other code uses the plain error dialog, and the user stays on the confirmation panel.
        if (BankActivity.parseTagValueChecked(clickListener.register.response, "RESULTCODE").equals("0")
                || BankActivity.parseTagValueChecked(clickListener.register.response, "RESULTCODE").equals("-1")) {
            clickListener.finishBuilder.setMessage(clickListener.register.resultDesc);
            clickListener.finishBuilder.show();
        } else {
            clickListener.errorBuilder.setMessage(clickListener.register.resultDesc);
            clickListener.errorBuilder.show();
        }
    }
}
