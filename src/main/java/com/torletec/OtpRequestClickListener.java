/*
 * Handles the button that starts linking a phone to an account. A click first checks for a network
 * and that a real account is chosen, showing an alert and stopping if either check fails. It then
 * copies the account and mobile number into the activity, clears the fields left by any earlier
 * attempt, shows the progress dialog, and starts a background thread paired with a handler. The
 * listener passes itself to both, along with the activity and views it holds.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

/**
 * Holds the activity and its views as final references, fixed when the listener is built in the
 * activity's onCreate.
 */
class OtpRequestClickListener implements View.OnClickListener {
        final kitslinkyourphone activity;
        final AlertDialog.Builder alertBuilder;
         final Spinner spinner;
         final FrameLayout inputLayout;
         final FrameLayout otpLayout;
         final TextView cracNoView;
         final TextView mobileNoView;
         final CheckBox checkBox;
         final EditText tpinField;
         final TableLayout otpTable;

        OtpRequestClickListener(kitslinkyourphone activity, AlertDialog.Builder alertBuilder, Spinner spinner, FrameLayout inputLayout, FrameLayout otpLayout, TextView cracNoView, TextView mobileNoView, CheckBox checkBox, EditText tpinField, TableLayout otpTable) {
            this.activity = activity;
            this.alertBuilder = alertBuilder;
            this.spinner = spinner;
            this.inputLayout = inputLayout;
            this.otpLayout = otpLayout;
            this.cracNoView = cracNoView;
            this.mobileNoView = mobileNoView;
            this.checkBox = checkBox;
            this.tpinField = tpinField;
            this.otpTable = otpTable;
        }

        public void onClick(View v) {
            // Each show() on the shared builder creates a new dialog, so the alert can appear
            // again on later clicks.
            if ( !BankActivity.isNetworkAvailable( activity) ) {
                alertBuilder.setMessage( ResourceIds2.noNetworkMessage );
                alertBuilder.show();
                return;
            }

            // The first spinner entry is a prompt, not an account
            if( spinner.getSelectedItem().toString().equalsIgnoreCase( activity.getResources().getString( ResourceIds2.selectAccountPrompt ) )){
                alertBuilder.setMessage( ResourceIds2.selectAccountMessage );
                alertBuilder.show(); spinner.requestFocus(0);
                return;
            }

            // The selected spinner text is used directly as the account number sent in both
            // requests.
            activity.cracNo = spinner.getSelectedItem().toString();
            activity.mobileNo = BankActivity.mobileNumber;
            // Clears the PINs, OTP id and sent flags so buildConfirmRequest cannot pick up values
            // from a previous attempt.
            activity.tpin = "";  activity.emailPin = "";
            activity.emailSent = ""; activity.smsSent = "";
            activity.scrollId = ""; activity.otpSent = false;

            activity.progressDialog.show();
            // The handler is created here on the UI thread, so it is bound to the main looper
            // before the thread starts.
            final Handler handler = new LinkPhoneOtpResultHandler(this);
            final Thread checkUpdate = new LinkPhoneOtpRequestThread(this,handler);
            checkUpdate.start();
        }
    }
