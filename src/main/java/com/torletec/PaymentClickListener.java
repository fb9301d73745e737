/*
 * Handles a tap on the pay button. It first checks for a network through the parent activity and
 * shows the shared alert if there is none. Otherwise it shows the activity's progress dialog and
 * starts a PaymentThread, which reports back through a PaymentResultHandler. The handler and the
 * thread both reach the activity and views through this listener's fields.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class PaymentClickListener implements View.OnClickListener {
	final billutilitypayment activity;
    final AlertDialog.Builder alertBuilder ;
    final FrameLayout layout;
    final FrameLayout resultLayout;
	final TextView statusView ;
    
    PaymentClickListener(
    		billutilitypayment activity,
    	    AlertDialog.Builder alertBuilder,
    		FrameLayout layout,
    		FrameLayout resultLayout,
    		TextView statusView 
    		) {
    	this.activity = activity ;
    	this.alertBuilder = alertBuilder ;
    	this.layout = layout ;
    	this.resultLayout = resultLayout ;
    	this.statusView = statusView ;
    }
    
	public void onClick(View  v) {
    	
        boolean mConnected = BankActivity.isNetworkAvailable(activity.getParent());
        
        if( !mConnected ) {

  	           alertBuilder.setMessage(ResourceIds2.noNetworkMessage);
               alertBuilder.show() ;  	
               return ;
        }
        
        activity.progressDialog.show();
        // The handler is created here on the UI thread, so its handleMessage runs there and may
        // change views, which the worker thread must not do.
        Handler paymentResultHandler = new PaymentResultHandler(this) ;
          
        new PaymentThread(this, paymentResultHandler).start() ;		
	} // End of onClick
    
}
