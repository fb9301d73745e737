package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.text.DecimalFormat;

class LoanRepaymentConfirmResultHandler extends Handler 
{
	final LoanRepaymentConfirmClickListener this$1;

	LoanRepaymentConfirmResultHandler(LoanRepaymentConfirmClickListener listener) 
	{
		super();
		this.this$1 = listener;
	}

	public void handleMessage(Message msg) 
	{
		this$1.this$0.progressDialog.dismiss();		
		if(!this$1.this$0.requestSucceeded)
		{
			this$1.val$inputLayout.setVisibility(View.VISIBLE);this$1.val$statusLayout.setVisibility(View.GONE);
			this$1.this$0.amount="";this$1.this$0.remarks="";this$1.this$0.emailSent="";this$1.this$0.smsSent="";this$1.this$0.scrollId="";this$1.this$0.otpRequired=false;this$1.val$textView1.setText(this$1.this$0.errorMessage);			
			return;
		}
		else
		{
			this$1.val$accountNumberDebitView.setText(this$1.this$0.debitAccount);
			this$1.val$accountNumberCreditView.setText(this$1.this$0.creditAccount);
			double accountP88=Double.parseDouble(this$1.this$0.amount);
			DecimalFormat formatterBB = new DecimalFormat("#,###,##0.00");
			this$1.val$accountAmountView.setText(formatterBB.format(accountP88));
			this$1.val$accountRemarksView.setText(this$1.this$0.remarks);
			this$1.val$editText1.setText("");this$1.val$editText3.setText("");this$1.val$spinner1.setSelection(0);this$1.val$spinner2.setSelection(0);
			this$1.val$inputLayout.setVisibility(View.GONE);this$1.val$statusLayout.setVisibility(View.VISIBLE); this$1.val$editText4.requestFocus(0);
			if((this$1.this$0.smsSent.equalsIgnoreCase("1"))||(this$1.this$0.emailSent.equalsIgnoreCase("1")))
			{					
				System.out.println("hi "+this$1.this$0.smsSent+":"+this$1.this$0.emailSent);
				String toastMessage="** OTP Sent To :  ";
				if(this$1.this$0.smsSent.equalsIgnoreCase("1")) toastMessage=toastMessage+"- SMS ";
				if(this$1.this$0.emailSent.equalsIgnoreCase("1")) toastMessage=toastMessage+" - Email";
				Toast.makeText(this$1.this$0, toastMessage, Toast.LENGTH_SHORT).show();
		        this$1.val$tableLayout1.setVisibility(View.VISIBLE);this$1.this$0.otpRequired=true;this$1.val$textView2.setText(toastMessage);
			}   
			else 
			{   
				System.out.println("hi "+this$1.this$0.smsSent+":"+this$1.this$0.emailSent);
				this$1.val$tableLayout1.setVisibility(View.GONE);this$1.this$0.otpRequired=false;this$1.val$textView2.setText(""); 
			}
			this$1.this$0.requestSucceeded=false;
			return;
		}
	}

}
