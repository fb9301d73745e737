/*
 * Runs on the UI thread when PaymentThread sends its empty message. It dismisses the progress
 * dialog and copies the activity's statusMessage into the status view. On failure it hides the
 * entry layout and shows the result layout; on success it hides both.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

class PaymentResultHandler extends Handler {
    final PaymentClickListener listener;
    
    PaymentResultHandler(PaymentClickListener listener) {
    	this.listener = listener ;
    }
    
	@Override
    public void handleMessage(Message msg) {
		listener.activity.progressDialog.dismiss(); 

		if ( listener.activity.paymentSuccessful == false ) { // Failure Response Received From Web Service
			 listener.layout.setVisibility(FrameLayout.GONE) ;
         
			 listener.resultLayout.setVisibility(FrameLayout.VISIBLE) ;
			 
			 listener.statusView.setText( listener.activity.statusMessage ) ;
             return ;
	    } 
		
		listener.layout.setVisibility(FrameLayout.GONE) ;
        listener.resultLayout.setVisibility(FrameLayout.GONE) ;
      	
        listener.statusView.setText( listener.activity.statusMessage ) ;
    }    
}
