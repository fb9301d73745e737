/*
 * Handles the preview worker's completion on the handler's thread, first dismissing the progress
 * dialog. On error it returns to the input form and shows errorMessage in an alert. Otherwise it
 * switches to the OTP form, showing the account and mobile number and resetting the checkbox and
 * TPIN. Whether the OTP table appears, and the activity's otpSent flag, follow the smsSent and
 * emailSent values the worker stored.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class LinkPhoneOtpResultHandler extends Handler {
        final OtpRequestClickListener listener;

        LinkPhoneOtpResultHandler(OtpRequestClickListener listener) {
            this.listener = listener;
        }
              public void handleMessage(Message msg) {
            kitslinkyourphone activity = this.listener.activity;
            activity.progressDialog.dismiss();

            if( activity.errorMessage.length() > 0 ) {
                this.listener.inputLayout.setVisibility( View.VISIBLE );
                this.listener.otpLayout.setVisibility( View.GONE );
                this.listener.alertBuilder.setMessage( activity.errorMessage );
                this.listener.alertBuilder.show();
                return;
            }

            activity.statusView.setText("");
            activity.toggleTableVisibility(activity.statusView,activity.infoTable);

            this.listener.inputLayout.setVisibility( View.GONE );
            this.listener.otpLayout.setVisibility( View.VISIBLE );
            this.listener.cracNoView.setText( activity.cracNo );
            this.listener.mobileNoView.setText( activity.mobileNo );
            this.listener.checkBox.setChecked( false );
            this.listener.tpinField.setText( "" );

            this.listener.checkBox.requestFocus(0);

            // Show the OTP fields only if an OTP went out by SMS or e-mail
            if( activity.smsSent.equalsIgnoreCase("1") || activity.emailSent.equalsIgnoreCase("1") ){
                String strSMS = "** OTP Sent To : ";
                // With both flags "1" the toast reads "** OTP Sent To : - SMS  - Email"; with only
                // e-mail it reads "** OTP Sent To :  - Email".
                if( activity.smsSent.equalsIgnoreCase("1"))
                    strSMS = "** OTP Sent To : " + "- SMS ";
                if( activity.emailSent.equalsIgnoreCase("1"))
                    strSMS = strSMS  + " - Email";

                Toast.makeText(activity,strSMS,Toast.LENGTH_SHORT).show();
                this.listener.otpTable.setVisibility( View.VISIBLE );
                // LinkPhoneSubmitClickListener reads otpSent and, when it is set, requires the
                // e-mail PIN field.
                activity.otpSent = true;
            }else{
                this.listener.otpTable.setVisibility( View.GONE );
                activity.otpSent =  false;
            }
        }    }
