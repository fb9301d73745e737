/*
 * Shows the outcome of a card-summary request on the thread whose Looper the handler uses. It
 * dismisses the shared progress dialog and then reads the results the request left on the
 * listener's screen object. A non-empty errorMessage shows the error, hides the result layout and
 * blanks all six value views. An empty errorMessage shows the layout and fills those views.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SummaryResultHandler extends Handler
 {
 	
	private final SummaryClickListener listener;
	
	SummaryResultHandler(SummaryClickListener summaryclicklistener)
	{
	super();
	listener = summaryclicklistener;
	}	
	
	@Override
	public void handleMessage(Message message)
	{
		listener.screen.progressDialog.dismiss();	
		// Success is signalled only by an empty errorMessage. The status view is written only
		// here, so on success it keeps whatever text it had before.
		if(listener.screen.errorMessage.length()>0)
		{
			listener.statusView.setText(listener.screen.errorMessage);
			
			listener.layout.setVisibility(View.INVISIBLE);
			listener.availableCreditView.setText("");
			listener.availableCashView.setText("");				
			listener.billedAmountView.setText("");	
			listener.minimumDueView.setText("");	
			listener.dueDateView.setText("");		
			listener.creditLimitView.setText("");		
		}
		else
		{
			listener.layout.setVisibility(View.VISIBLE);
			listener.availableCreditView.setText(listener.screen.availableCreditLimit);
			listener.availableCashView.setText(listener.screen.availableCashLimit);				
			listener.billedAmountView.setText(listener.screen.billedAmount);	
			listener.minimumDueView.setText(listener.screen.minimumAmountDue);	
			listener.dueDateView.setText(listener.screen.paymentDueDate);		
			listener.creditLimitView.setText(listener.screen.creditLimit);			
		}
		
	}
}
