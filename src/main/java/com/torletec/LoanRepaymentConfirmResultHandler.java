/*
 * Applies the result of the repayment confirmation request to the screen after
 * LoanRepaymentConfirmThread finishes. The thread leaves its outcome in fields of the listener's
 * activity and sends an empty message, so handleMessage ignores the message itself and reads those
 * fields.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.text.DecimalFormat;

class LoanRepaymentConfirmResultHandler extends Handler 
{
	final LoanRepaymentConfirmClickListener listener;

	LoanRepaymentConfirmResultHandler(LoanRepaymentConfirmClickListener listener) 
	{
		super();
		this.listener = listener;
	}

	public void handleMessage(Message msg) 
	{
		listener.activity.progressDialog.dismiss();		
		// On failure the captured request values and the OTP flag are reset so the next
		// confirmation starts empty, and the input form is shown again with the error text.
		if(!listener.activity.requestSucceeded)
		{
			listener.inputLayout.setVisibility(View.VISIBLE);listener.statusLayout.setVisibility(View.GONE);
			listener.activity.amount="";listener.activity.remarks="";listener.activity.emailSent="";listener.activity.smsSent="";listener.activity.scrollId="";listener.activity.otpRequired=false;listener.textView1.setText(listener.activity.errorMessage);			
			return;
		}
		else
		{
			listener.accountNumberDebitView.setText(listener.activity.debitAccount);
			listener.accountNumberCreditView.setText(listener.activity.creditAccount);
			// amount must hold a number string here or parseDouble throws; the pattern turns, for
			// example, 1234567.5 into 1,234,567.50.
			double amountValue=Double.parseDouble(listener.activity.amount);
			DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
			listener.accountAmountView.setText(formatter.format(amountValue));
			listener.accountRemarksView.setText(listener.activity.remarks);
			listener.editText1.setText("");listener.editText3.setText("");listener.spinner1.setSelection(0);listener.spinner2.setSelection(0);
			listener.inputLayout.setVisibility(View.GONE);listener.statusLayout.setVisibility(View.VISIBLE); listener.editText4.requestFocus(0);
			// An OTP is needed when either channel reports "1", compared ignoring case;
			// otpRequired then makes the submit step demand and send the OTP, and the toast text
			// is also kept in textView2.
			if((listener.activity.smsSent.equalsIgnoreCase("1"))||(listener.activity.emailSent.equalsIgnoreCase("1")))
			{					
				System.out.println("hi "+listener.activity.smsSent+":"+listener.activity.emailSent);
				String toastMessage="** OTP Sent To :  ";
				if(listener.activity.smsSent.equalsIgnoreCase("1")) toastMessage=toastMessage+"- SMS ";
				if(listener.activity.emailSent.equalsIgnoreCase("1")) toastMessage=toastMessage+" - Email";
				Toast.makeText(listener.activity, toastMessage, Toast.LENGTH_SHORT).show();
		        listener.tableLayout1.setVisibility(View.VISIBLE);listener.activity.otpRequired=true;listener.textView2.setText(toastMessage);
			}   
			else 
			{   
				System.out.println("hi "+listener.activity.smsSent+":"+listener.activity.emailSent);
				listener.tableLayout1.setVisibility(View.GONE);listener.activity.otpRequired=false;listener.textView2.setText(""); 
			}
			// Reset so the flag starts out false for the next request.
			listener.activity.requestSucceeded=false;
			return;
		}
	}

}
