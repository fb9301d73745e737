/*
 * Applies the result of a school fee payment on the UI thread once the request thread posts its
 * message. The message itself is ignored: the outcome is read from the success and statusMessage
 * fields that the thread left on the screen, and the form is always hidden afterwards.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SchoolFeePaymentHandler extends Handler
  {
    final SchoolFeePaymentClickListener listener;

    SchoolFeePaymentHandler(SchoolFeePaymentClickListener listener)
    {
      this.listener = listener;
    }
    
    public void handleMessage(Message msg)
    {
      // The progress dialog is dismissed first, so it closes on both outcomes, including the
      // failures caught by the request thread.
      this.listener.screen.progressDialog.dismiss();

      // PIN and OTP are cleared on every outcome, so a retry needs them entered again.
      this.listener.pinField.setText("");  
      this.listener.otpField.setText("");  

      if (!this.listener.screen.success)
      {
        this.listener.formLayout.setVisibility(View.GONE);
        // Failure shows the confirmation layout with the status text. Success hides both layouts,
        // so the status text is left on its own.
        this.listener.confirmLayout.setVisibility(View.VISIBLE);
        
        this.listener.statusView.setText(this.listener.screen.statusMessage);
        
        
        return;
      }
        this.listener.formLayout.setVisibility(View.GONE);
        this.listener.confirmLayout.setVisibility(View.GONE);
        
        this.listener.statusView.setText(this.listener.screen.statusMessage);
         
      
    }
  }
