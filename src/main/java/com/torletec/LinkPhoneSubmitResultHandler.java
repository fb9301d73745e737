/*
 * Finishes the confirm request on the handler's thread by dismissing the progress dialog and
 * returning to the input form. The spinner goes back to position 0, the account, mobile and TPIN
 * fields are cleared and the checkbox is unticked. An alert then shows errorMessage on failure or
 * the success text otherwise.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.resources.ResourceIds2;

class LinkPhoneSubmitResultHandler extends Handler {
        final LinkPhoneSubmitClickListener listener;

        LinkPhoneSubmitResultHandler(LinkPhoneSubmitClickListener listener) {
            this.listener = listener;
        }

        public void handleMessage(Message msg) {
            kitslinkyourphone activity = this.listener.activity;
            activity.progressDialog.dismiss();

            // Both branches reset the form the same way; only the alert text differs.
            if( activity.errorMessage.length() > 0 ) {
                this.listener.inputLayout.setVisibility( View.VISIBLE );
                this.listener.otpLayout.setVisibility( View.GONE );
                this.listener.spinner.setSelection( 0);
                this.listener.cracNoView.setText( "" );
                this.listener.mobileNoView.setText( "" );
                this.listener.checkBox.setChecked( false );
                this.listener.tpinField.setText( "" );

                this.listener.alertBuilder.setMessage( activity.errorMessage );
                this.listener.alertBuilder.show();
                return;
            }

            this.listener.inputLayout.setVisibility( View.VISIBLE );
            this.listener.otpLayout.setVisibility( View.GONE );
            this.listener.spinner.setSelection( 0);
            this.listener.cracNoView.setText( "" );
            this.listener.mobileNoView.setText( "" );
            this.listener.checkBox.setChecked( false );
            this.listener.tpinField.setText( "" );

            // The success text is written into errorMessage, so after success that field is
            // non-empty until the next request clears it.
            activity.errorMessage = activity.getResources().getString( ResourceIds2.successMessage );
            this.listener.alertBuilder.setMessage( activity.errorMessage );
            this.listener.alertBuilder.show();
        }
    }
