package com.torletec;

import android.os.Handler;
import android.os.Message;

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
                					                            
    	if(listener.outer.requestSucceeded)  
		{	        	    	        	    	
			listener.inputLayout.setVisibility(8); 
					
			listener.confirmLayout.setVisibility(8);
					
			listener.outer.agentRow.setVisibility(8);
			listener.outer.agentAmountRow.setVisibility(8);
			listener.outer.agentMobileRow.setVisibility(8);
			listener.outer.otpRow.setVisibility(8);  			
			
			listener.errorView.setText(listener.outer.errorMessage);
		}	    	
    	else
    	{
			listener.inputLayout.setVisibility(8); 
			
			listener.confirmLayout.setVisibility(8);
			
			listener.outer.agentRow.setVisibility(8);
			listener.outer.agentAmountRow.setVisibility(8);
			listener.outer.agentMobileRow.setVisibility(8);
			listener.outer.otpRow.setVisibility(8);
  	    	
			listener.errorView.setText(listener.outer.errorMessage);   	    		
    	}     	        		        	        		        					
	}
}
