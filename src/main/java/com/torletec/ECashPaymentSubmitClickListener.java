/*
 * Checks the PIN inputs before an e-cash payment is submitted, then starts the submit thread with
 * a SubmitHandler. A TPIN or email PIN is required only while its layout is visible, so hidden PIN
 * sections never block submission. Failed checks show a message through alertBuilder.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.resources.ResourceIds2;

class ECashPaymentSubmitClickListener implements View.OnClickListener {
    final AlertDialog.Builder alertBuilder;
    final AlertDialog.Builder finishBuilder;
    final eCashPayment payment;

    ECashPaymentSubmitClickListener(eCashPayment activity, AlertDialog.Builder alertBuilder, AlertDialog.Builder alertDialog) {
        this.payment = activity;
        this.alertBuilder = alertBuilder;
        this.finishBuilder = alertDialog;
    }
    @Override
    public void onClick(View v) {
        // Whitespace counts as entered, because TextUtils.isEmpty only tests for null or zero
        // length.
        if (payment.tpinLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(payment.tpinInput.getText().toString())) {
            alertBuilder.setMessage(payment.getString(ResourceIds2.enterTpinMessage));
            alertBuilder.show();
        } else if (payment.emailPinLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(payment.emailPinInput.getText().toString())) {
            alertBuilder.setMessage(payment.getString(ResourceIds2.enterEmailPinMessage));
            alertBuilder.show();
        } else {
            payment.progressDialog.show();
            Handler handler = new SubmitHandler(this);
            Thread thread = new ECashPaymentSubmitThread(this,handler);
            thread.start();

        }
    }
}
