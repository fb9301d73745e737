/*
 * Finishes the update-registration request on the UI thread by first dismissing the progress
 * dialog. A non-empty errorMessage is simply shown. Otherwise the handler stores OTPID, hides the
 * input panel, shows the result panel with the entered alias, account and reason, and announces
 * that a code was sent.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class	ECashUpdateRegisterResultHandler	extends	Handler
{
	final ECashUpdateRegisterClickListener	clickListener;
	
	ECashUpdateRegisterResultHandler(ECashUpdateRegisterClickListener clickListener) 
	{
		this.clickListener	=	clickListener;
	}		
	
	public void handleMessage(Message msg) 
	{
		super.handleMessage(msg);
		
		clickListener.screen.progressDialog.dismiss();
		
		if (clickListener.screen.errorMessage.length() > 0) 
		{
			clickListener.messageBuilder.setMessage(clickListener.screen.errorMessage);
    		clickListener.messageBuilder.show();			
		} 
		else 
		{	
			// The OTP id comes from the upper-cased reply that the request thread left on the
			// screen.
			clickListener.screen.otpId = BankActivity.parseTagValueChecked(clickListener.screen.response, "OTPID");
			
			clickListener.screen.inputLayout.setVisibility(View.GONE);
			clickListener.screen.resultLayout.setVisibility(View.VISIBLE);
			
			clickListener.screen.aliasView.setText(clickListener.screen.aliasField.getText().toString());
			clickListener.screen.accountView.setText(clickListener.screen.accountSpinner.getSelectedItem().toString());
			clickListener.screen.reasonView.setText(clickListener.screen.reasonField.getText().toString());			
			
			clickListener.messageBuilder.setMessage("Otp sent to registered email id/ Phone number.");
    		clickListener.messageBuilder.show();				
		}
		
										
	}
}
