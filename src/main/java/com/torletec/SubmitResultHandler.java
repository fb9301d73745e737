/*
 * Applies the result of the submit step on the UI side and always dismisses the progress dialog
 * first. On success it fills the confirmation views from the activity fields, switches from the
 * input layout to the confirm layout and sets whether an OTP is needed. On failure it returns to
 * the input layout, clears every request field and shows errorMessage. otpRequired set here is
 * what ConfirmListener checks before sending.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import android.view.View;

class SubmitResultHandler extends Handler
{
	final CardlessSubmitListener listener;
	
	SubmitResultHandler(CardlessSubmitListener listener)
	{
		super();
		
		this.listener = listener;
	}
	
	//Handler for SubmitThread result
    public void handleMessage(Message msg) 
    {    	
		//Progress dialog
        listener.outer.progressDialog.dismiss();  	        		    	
                					                            
    	if(listener.outer.requestSucceeded)  
		{	        	    	        	    	
			listener.accountView.setText(listener.outer.accountNo);
			listener.referenceView.setText(listener.outer.reference);
			listener.mobileView.setText(listener.outer.mobileNo);
			listener.amountView.setText(listener.outer.amount);
			listener.emailView.setText(listener.outer.email);
			listener.optionView.setText(listener.outer.optionName);
			listener.agentView.setText(listener.outer.agentId);
			
			// smsSent and emailSent must not be null here; cardless.onCreate sets them to "". A
			// value of "1" in either shows the OTP row, and with both "1" the toast reads "** OTP
			// Sent To :  - SMS  - Email".
			if (listener.outer.smsSent.equalsIgnoreCase("1") || listener.outer.emailSent.equalsIgnoreCase("1"))
			{
				String strOtpSent="";
				
				strOtpSent += "** OTP Sent To :  ";
				
				if (listener.outer.smsSent.equalsIgnoreCase("1"))
				{
					strOtpSent += "- SMS ";
				}
						
				if (listener.outer.emailSent.equalsIgnoreCase("1"))
				{
					strOtpSent += " - Email";
				}
				
				Toast.makeText(listener.outer, strOtpSent, Toast.LENGTH_SHORT).show();			
				
				listener.outer.otpRow.setVisibility(View.VISIBLE);
				
				listener.outer.otpRequired=true;
			}
			else
			{
				listener.outer.otpRow.setVisibility(View.GONE);
				
				listener.outer.otpRequired=false;
			}		

			listener.inputLayout.setVisibility(View.GONE); 
			
			listener.confirmLayout.setVisibility(View.VISIBLE);
			
			listener.pinInput.requestFocus(0);
			
			listener.errorView.setText("");   
			
			// Cleared so the confirm step starts from false and a stale success is not read as its
			// result.
			listener.outer.requestSucceeded=false; 		        		        	        		        					
		}
		else
		{									    
			listener.inputLayout.setVisibility(View.VISIBLE);	
			listener.confirmLayout.setVisibility(View.GONE);
			
			listener.outer.otpRow.setVisibility(View.GONE);
			
			// A failed submit clears all request fields, so no partial data carries into the next
			// attempt.
			listener.outer.accountNo="";		
			listener.outer.currencyCode="";
			listener.outer.reference="";
			listener.outer.mobileNo="";
			listener.outer.amount="";
			listener.outer.email="";
			listener.outer.optionName="";
			listener.outer.agentId="";
	    	listener.outer.pin="";
	    	listener.outer.emailPin="";
	    	listener.outer.smsSent="";
	    	listener.outer.emailSent="";		       
	    	listener.outer.scrollId="";

	        listener.outer.otpRequired=false;   
						
			listener.errorView.setText(listener.outer.errorMessage);
		} 	    
	}
}
