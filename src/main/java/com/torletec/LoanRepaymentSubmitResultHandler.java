package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class LoanRepaymentSubmitResultHandler extends Handler 
{
	final LoanRepaymentSubmitClickListener this$1;

	LoanRepaymentSubmitResultHandler(LoanRepaymentSubmitClickListener listener) 
	{
		super();
		this.this$1 = listener;
	}

	public void handleMessage(Message msg) 
	{
		this$1.this$0.progressDialog.dismiss();	
		if(!this$1.this$0.requestSucceeded)
		{
			this$1.val$editText4.setText("");
			this$1.val$editText5.setText("");
			this$1.val$inputLayout.setVisibility(View.GONE);
			this$1.val$statusLayout.setVisibility(View.VISIBLE);			
			this$1.val$textView1.setText(this$1.this$0.errorMessage);
			this$1.val$textView2.setText("");
			return;
		}
		else
		{
			this$1.val$inputLayout.setVisibility(View.GONE);
			this$1.val$statusLayout.setVisibility(View.GONE);			
			this$1.val$editText4.setText("");
			this$1.val$editText5.setText("");
			this$1.val$textView1.setText(this$1.this$0.errorMessage);
			this$1.val$textView2.setText("");
			return;
		}
	}

}
