/*
 * Handles the reply to the PIN step of the virtual account flow, using the success flag and fields
 * that a request stored on the listener's activity. Failure returns to the PIN panel and clears
 * every value the request set. Success switches to the OTP panel, fills the scheme and mobile
 * labels, resets the account spinner and shows where the OTP went.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.Toast;

class VirtualAccountOtpSentHandler extends Handler
{
	final VirtualAccountSubmitListener submitListener;
	VirtualAccountOtpSentHandler(VirtualAccountSubmitListener s) {
		submitListener = s;
	}
	@Override
	public void handleMessage(Message msg) {
		String toastMessage;
		submitListener.activity.progressDialog.dismiss();
		if(!submitListener.activity.success)
		{
			submitListener.pinPanel.setVisibility(FrameLayout.VISIBLE);
			submitListener.otpPanel.setVisibility(FrameLayout.GONE);
			submitListener.activity.schemeCode = "";
			submitListener.activity.schemeName = "";
			submitListener.activity.mobileNumber = "";
			submitListener.activity.smsSent = "";
			submitListener.activity.emailSent = "";
			submitListener.activity.otpId = "";
			// otpRequired is cleared together with the fields, so no OTP state survives a failed
			// attempt.
			submitListener.activity.otpRequired = false;			
			submitListener.activity.messageView.setText(submitListener.activity.statusMessage);
		}
		else
		{
// Successful general pin processing
			submitListener.pinLabel.setText(submitListener.activity.schemeName);
			submitListener.codeLabel.setText(submitListener.activity.mobileNumber);
			
			submitListener.accountSpinner.setSelection(0);
			submitListener.mobileField.setText(BankActivity.cellNo);

// Clear and set focus to OTP number field.
			submitListener.pinField.setText("");
			submitListener.pinPanel.setVisibility(FrameLayout.GONE);
			submitListener.otpPanel.setVisibility(FrameLayout.VISIBLE);
			submitListener.pinField.requestFocus(0);
			// A flag value of "1" means the OTP went out by that channel. For example, smsSent "1"
			// and emailSent "0" give "** OTP Sent To  : SMS ", while both "1" give "** OTP Sent To
			// : SMS  : Email". The account table and otpRequired are switched on only in this
			// branch.
			if(submitListener.activity.smsSent.equalsIgnoreCase("1") || submitListener.activity.emailSent.equalsIgnoreCase("1"))
			{
				System.out.println("SMS/Email "+submitListener.activity.smsSent+" : " + submitListener.activity.emailSent);
				toastMessage = "** OTP Sent To ";
				if(submitListener.activity.smsSent.equalsIgnoreCase("1"))
					toastMessage += " : SMS ";
				if(submitListener.activity.emailSent.equalsIgnoreCase("1"))
					toastMessage += " : Email";
				Toast.makeText(submitListener.activity, toastMessage, Toast.LENGTH_SHORT).show();
				submitListener.accountTable.setVisibility(TableLayout.VISIBLE);
				submitListener.activity.otpRequired = true;
				submitListener.activity.messageView.setText(toastMessage);
			}
			else
			{
				System.out.println("SMS/Email "+submitListener.activity.smsSent+" : " + submitListener.activity.emailSent);
				submitListener.accountTable.setVisibility(TableLayout.GONE);
				submitListener.activity.otpRequired = false;
				submitListener.activity.messageView.setText("");
			}
			// Reset after use, so a later message that is not preceded by a fresh success takes
			// the failure path.
			submitListener.activity.success = false;
		}
	}
}
