/*
 * Shows the result of the OTP step of a wallet-to-group transfer. On failure it returns to the
 * entry panel and clears every transfer value the request set. On success it fills the confirm
 * panel with the wallet account, credit account, amount and remarks, clears the PIN inputs and
 * reports where the OTP was sent. The otpSent value written here is what
 * WalletToGroupConfirmListener checks before it requires the email PIN.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class WalletToGroupSendOtpHandler extends Handler
{
	final SendOtpListener listener;
	
    WalletToGroupSendOtpHandler(SendOtpListener listener)
	{
    	this.listener=listener;
	}
	
	public void handleMessage(Message msg)
	{				
		listener.wallet.progressDialog.dismiss();
										
		if (!listener.wallet.requestSucceeded)
		{
			listener.entryPanel.setVisibility(View.VISIBLE);
			listener.confirmPanel.setVisibility(View.GONE);
			
			listener.wallet.creditAccount="";
			listener.wallet.amount="";
			listener.wallet.remarks="";
			listener.wallet.currencyCode="";
			listener.wallet.emailSent="";
			listener.wallet.smsSent="";
			listener.wallet.scrollId="";
			listener.wallet.otpSent=false;
			
			listener.messageView.setText(listener.wallet.errorMessage);
		}
		else
		{
			listener.otpStatusView.setText(BankActivity.walletAcNo);
			listener.creditAccountView.setText(listener.wallet.creditAccount);
			listener.amountView.setText(listener.wallet.amount);
			listener.remarksView.setText(listener.wallet.remarks);
			
			listener.tpinInput.setText("");
			listener.emailPinInput.setText("");
			
			// Resets the account spinner to its first entry once the confirm panel is filled.
			listener.spinner.setSelection(0);
			
			listener.entryPanel.setVisibility(View.GONE);
			listener.confirmPanel.setVisibility(View.VISIBLE);		
									
			listener.tpinInput.requestFocus(0);	
			
			// Example: smsSent "1" and emailSent "1" give the toast "** OTP Sent To :  - SMS  -
			// Email". The OTP table is shown only when at least one flag is "1".
			if(listener.wallet.smsSent.equalsIgnoreCase("1") || listener.wallet.emailSent.equalsIgnoreCase("1"))
			{
				System.out.println("hi "+listener.wallet.smsSent+":"+listener.wallet.emailSent);
				String toastMessage="** OTP Sent To :  ";
				
				if(listener.wallet.smsSent.equalsIgnoreCase("1"))
					toastMessage=toastMessage+"- SMS ";
				
				if(listener.wallet.emailSent.equalsIgnoreCase("1"))
					toastMessage=toastMessage+" - Email";
				
				Toast.makeText(listener.wallet,toastMessage,Toast.LENGTH_SHORT).show();
				
				listener.otpTable.setVisibility(View.VISIBLE);
								
				listener.wallet.otpSent=true;
				
				listener.messageView.setText(toastMessage);				
				
			}
			else
			{
				System.out.println("hi "+listener.wallet.smsSent+":"+listener.wallet.emailSent);
				listener.otpTable.setVisibility(View.GONE);
								
				listener.wallet.otpSent=false;
				
				listener.messageView.setText("");
			}
			
			// Cleared after use. WalletToGroupSendOtpThread also clears this flag before each
			// request and sets it true only on success.
			listener.wallet.requestSucceeded=false;
		}
	}	
}
