/*
 * Reacts to the payment thread's single empty message. It runs on the thread that created it,
 * which is the UI thread in the submit listener's onClick. It closes the progress dialog and shows
 * the screen's message, choosing which panels stay visible from the success flag.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Handler that updates the IMPS screen once the payment thread has finished
 */
class ImpsResultHandler extends Handler
{
	final ImpsSubmitListener submitListener;
	
	ImpsResultHandler(ImpsSubmitListener submitListener)
	{
		super();
		this.submitListener = submitListener;
	}
	
	public void handleMessage(Message msg) 
	{
		submitListener.screen.progressDialog.dismiss();
		
		// On failure the result panel is shown with the message. On success both panels are hidden
		// and only the message text is set.
		if(!submitListener.screen.success)
		{
			submitListener.inputField.setText("");
			submitListener.formLayout.setVisibility(View.GONE);
			submitListener.resultLayout.setVisibility(View.VISIBLE);
			submitListener.messageView.setText(submitListener.screen.message);
		}
		else
		{
			submitListener.formLayout.setVisibility(View.GONE);
			submitListener.resultLayout.setVisibility(View.GONE);
			submitListener.inputField.setText("");
			submitListener.messageView.setText(submitListener.screen.message);
		}		
	}
}
