/*
 * Validates the phone-link confirmation form and starts the confirm request. It checks, in order,
 * network availability, a non-empty TPIN and, when the activity's otpSent flag is set, a non-empty
 * e-mail PIN; the first failure shows an alert and stops. On success it copies both PINs onto the
 * activity, shows the progress dialog and starts a LinkPhoneSubmitRequestThread that reports to a
 * LinkPhoneSubmitResultHandler.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

class LinkPhoneSubmitClickListener implements View.OnClickListener {
    final kitslinkyourphone activity;
    final AlertDialog.Builder alertBuilder;
    final EditText tpinField;
    final EditText emailPinField;
    final FrameLayout inputLayout;
    final FrameLayout otpLayout;
    final Spinner spinner;
    final TextView cracNoView;
    final TextView mobileNoView;
    final CheckBox checkBox;

    LinkPhoneSubmitClickListener(kitslinkyourphone activity, AlertDialog.Builder alertBuilder, EditText tpinField, EditText emailPinField, FrameLayout inputLayout, FrameLayout otpLayout, Spinner spinner, TextView cracNoView, TextView mobileNoView, CheckBox checkBox) {
        this.activity = activity;
        this.alertBuilder = alertBuilder;
        this.tpinField = tpinField;
        this.emailPinField = emailPinField;
        this.inputLayout = inputLayout;
        this.otpLayout = otpLayout;
        this.spinner = spinner;
        this.cracNoView = cracNoView;
        this.mobileNoView = mobileNoView;
        this.checkBox = checkBox;
    }

    public void onClick(View v) {
        if (!BankActivity.isNetworkAvailable(activity)) {
            alertBuilder.setMessage(ResourceIds2.noNetworkMessage);
            alertBuilder.show();
            return;
        }

        if (tpinField.getText().toString().length() == 0) {
            alertBuilder.setMessage(ResourceIds2.enterTpinMessage);
            alertBuilder.show();
            tpinField.requestFocus();
            // The activity's stored TPIN is blanked on this path, so no earlier value stays behind
            // after a failed attempt.
            activity.tpin = "";
            return;
        }

        // The e-mail PIN is only required when an OTP was sent
        if ((activity.otpSent) && emailPinField.getText().toString().length() == 0) {
            alertBuilder.setMessage(ResourceIds2.enterEmailPinMessage);
            alertBuilder.show();
            emailPinField.requestFocus();
            activity.emailPin = "";
            return;
        }

        // The e-mail PIN is copied even when no OTP was sent, in which case it may be empty.
        activity.tpin = tpinField.getText().toString();
        activity.emailPin = emailPinField.getText().toString();

        activity.progressDialog.show();
        // A no-argument Handler binds to the looper of the thread that creates it, here the
        // click's thread, so the result is handled there.
        final Handler handler = new LinkPhoneSubmitResultHandler(this);
        new LinkPhoneSubmitRequestThread(this, handler).start();
    }
}
