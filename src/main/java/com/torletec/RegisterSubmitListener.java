/*
 * Click handler for the complete-registration button. It shows the activity's progress dialog and
 * then starts RegisterMobileRequestThread, passing it a RegisterMobileResultHandler created on the
 * clicking thread. It also keeps RegisterMobile's error and success dialog builders so they can be
 * used later.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

final class RegisterSubmitListener implements View.OnClickListener
{
	final RegisterMobile activity;
	final AlertDialog.Builder errorDialogBuilder;
	final AlertDialog.Builder successDialogBuilder;
	
	RegisterSubmitListener(RegisterMobile activity, AlertDialog.Builder errorDialogBuilder, AlertDialog.Builder successDialogBuilder)
	{
		this.activity = activity;
		this.errorDialogBuilder = errorDialogBuilder;		
		this.successDialogBuilder = successDialogBuilder;
	}
	
	@Override
	public void onClick(View view) 
	{
		activity.progressDialog.show();
			
		final Handler handler = new RegisterMobileResultHandler(this);
	
		new RegisterMobileRequestThread(this,handler).start();
	}
}
