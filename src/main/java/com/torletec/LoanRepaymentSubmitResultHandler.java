/*
 * Shows the outcome of the repayment submission once LoanRepaymentSubmitThread sends its empty
 * message, reading requestSucceeded and errorMessage from the activity.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class LoanRepaymentSubmitResultHandler extends Handler 
{
	final LoanRepaymentSubmitClickListener listener;

	LoanRepaymentSubmitResultHandler(LoanRepaymentSubmitClickListener listener) 
	{
		super();
		this.listener = listener;
	}

	public void handleMessage(Message msg) 
	{
		listener.activity.progressDialog.dismiss();	
		// Both branches clear the editText4 and editText5 entries. Failure shows the status layout
		// with the error, while success hides both layouts and puts the success text with the
		// scroll id in textView1.
		if(!listener.activity.requestSucceeded)
		{
			listener.editText4.setText("");
			listener.editText5.setText("");
			listener.inputLayout.setVisibility(View.GONE);
			listener.statusLayout.setVisibility(View.VISIBLE);			
			listener.textView1.setText(listener.activity.errorMessage);
			listener.textView2.setText("");
			return;
		}
		else
		{
			listener.inputLayout.setVisibility(View.GONE);
			listener.statusLayout.setVisibility(View.GONE);			
			listener.editText4.setText("");
			listener.editText5.setText("");
			listener.textView1.setText(listener.activity.errorMessage);
			listener.textView2.setText("");
			return;
		}
	}

}
