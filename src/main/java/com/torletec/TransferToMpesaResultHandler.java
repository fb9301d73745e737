/*
 * Runs on the UI thread once the transfer request returns. On failure it hides the entry and
 * confirm layouts, blanks the transfer fields saved on the activity and shows statusMessage. On
 * success it fills the confirm layout from those saved fields and clears the PIN and OTP inputs.
 * It shows the TPIN section only when the response's TPINTRN tag is 1, and, if an SMS or email OTP
 * was sent, starts a three-minute timer and marks the OTP as required.
 */
package com.torletec;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import app.resources.PreferenceHelper;

class TransferToMpesaResultHandler extends Handler 
{
	
	final TransferToMpesaSubmitClickListener submitListener;

	TransferToMpesaResultHandler(TransferToMpesaSubmitClickListener submitListener)
	{
		this.submitListener = submitListener;
	}

	public void handleMessage(Message message) 
	{
		submitListener.transfer.progressDialog.dismiss();

		if (!submitListener.transfer.transactionSucceeded)
		{
			submitListener.entryLayout.setVisibility(View.GONE);
		    submitListener.confirmLayout.setVisibility(View.GONE);
		    
			// The failure path blanks every saved transfer field and sets otpRequired false, so no
			// value from this attempt carries into the next.
			submitListener.transfer.debitAccount = "";
			submitListener.transfer.mobileNumber = "";
			submitListener.transfer.amount = "";
			submitListener.transfer.narrative = "";
			submitListener.transfer.smsSent = "";
			submitListener.transfer.emailSent = "";
			submitListener.transfer.scrollId = "";
			submitListener.transfer.otpRequired = false;
			
			submitListener.transfer.statusText.setText(submitListener.transfer.statusMessage);
		} 
		else 
		{
			submitListener.accountView.setText(submitListener.transfer.accountSpinner
					.getSelectedItem().toString());
			submitListener.mobileView.setText(submitListener.transfer.mobileNumber);
			//prepare amount for currency format
			
			
			String numFormat = PreferenceHelper.getString(submitListener.transfer, "AMOUNTFORMAT", "");			
			// The pattern comes from the AMOUNTFORMAT preference. With a pattern such as #,##0.00,
			// an amount of 1500 shows as 1,500.00, and a non-numeric amount makes parseDouble
			// throw.
			NumberFormat df2 = new DecimalFormat(numFormat);
			
			
			submitListener.amountView.setText(df2.format(Double.parseDouble(submitListener.transfer.amount)));
			submitListener.narrativeView.setText(submitListener.transfer.narrative);

			//
			// clear remaining UI controls
			//
			submitListener.transfer.accountSpinner.setSelection(0);
			submitListener.tpinField.setText("");
			submitListener.transfer.otpField.setText("");

			//
			//show confirm layout
			//
			submitListener.entryLayout.setVisibility(View.GONE);
			submitListener.confirmLayout.setVisibility(View.VISIBLE);
			
			//
			// Show/Hide TPIN Background
			//
			if (BankActivity.parseTagValueChecked(submitListener.transfer.responseXml, "TPINTRN").equals("1")) 
			{
				submitListener.transfer.tpinLayout.setVisibility(View.VISIBLE);
			} 
			else 
			{
				submitListener.transfer.tpinLayout.setVisibility(View.GONE);
			}

			//
			// Show/Hide OTP PIN
			//  
			if (submitListener.transfer.smsSent.equalsIgnoreCase("1") || submitListener.transfer.emailSent.equalsIgnoreCase("1")){ 

				//
				// Start a countdown for the OTP entry window
				//

				String msg = "";

				if (submitListener.transfer.smsSent.equalsIgnoreCase("1")){
					msg += "** OTP Sent To "
							+ " : SMS ";
				}

				if (submitListener.transfer.emailSent.equalsIgnoreCase("1")){
					msg += "** OTP Sent To "
							+ " : Email " ;
				}

				// 180000 ms is three minutes, and onTick rewrites the OTP prompt every 100 ms. The
				// timer is kept on the activity so that its onFinish can cancel it and set it to
				// null.
				submitListener.transfer.otpTimer = new TransferToMpesaOtpCountDownTimer(
						this,
						180000, 
						//1st Param is the total in ms of the 3 minutes
						//interval, 2nd Param is the minor tick interval of 100 ms
						100);
				submitListener.transfer.otpTimer.start();

				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");

				submitListener.transfer.otpRequired = true;
			}
			else
			{
				submitListener.otpLayout.setVisibility(View.GONE);
				submitListener.transfer.otpRequired = false;
				submitListener.transfer.statusText.setText("");
			}
			// Reset here so that the success state is consumed by this one message.
			submitListener.transfer.transactionSucceeded = false;

		}
	}
}
