/*
 * Handles the cardless confirm result. It closes the progress dialog, hides the input and confirm
 * layouts and the agent, agent amount, agent mobile and OTP rows, then shows the activity's
 * errorMessage in the listener's error view.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class CardlessConfirmResultHandler extends Handler
{
	final ConfirmListener listener;
	
	CardlessConfirmResultHandler(ConfirmListener listener)
	{
		super();
		
		this.listener = listener;
	}
	
	//Handler for ConfirmThread result
    public void handleMessage(Message msg) 
    {    	
		//Progress dialog
        listener.outer.progressDialog.dismiss();  	        		    	
                					                            
    	// Both branches run the same steps, so the screen ends up the same whether
    	// requestSucceeded is true or false; only the text of errorMessage differs.
    	if(listener.outer.requestSucceeded)  
		{	        	    	        	    	
			listener.inputLayout.setVisibility(View.GONE); 
					
			listener.confirmLayout.setVisibility(View.GONE);
					
			listener.outer.agentRow.setVisibility(View.GONE);
			listener.outer.agentAmountRow.setVisibility(View.GONE);
			listener.outer.agentMobileRow.setVisibility(View.GONE);
			listener.outer.otpRow.setVisibility(View.GONE);  			
			
			listener.errorView.setText(listener.outer.errorMessage);
		}	    	
    	else
    	{
			listener.inputLayout.setVisibility(View.GONE); 
			
			listener.confirmLayout.setVisibility(View.GONE);
			
			listener.outer.agentRow.setVisibility(View.GONE);
			listener.outer.agentAmountRow.setVisibility(View.GONE);
			listener.outer.agentMobileRow.setVisibility(View.GONE);
			listener.outer.otpRow.setVisibility(View.GONE);
  	    	
			listener.errorView.setText(listener.outer.errorMessage);   	    		
    	}     	        		        	        		        					
	}
}
