/*
 * Handles OK on the success dialog. After a first-type PIN change it closes this screen and opens
 * ChangeTransactionPassword; after the second type it finishes the activity and kills the process.
 */
package com.torletec;

import android.content.DialogInterface;
import android.content.Intent;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final ResultHandler resultHandler;
	
	ExitDialogListener(ResultHandler resultHandler1) {
		resultHandler = resultHandler1;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		if(resultHandler.submitListener.activity.passwordType == 0) {
			resultHandler.submitListener.activity.finish();
			Intent chgPwdIntent = new Intent(resultHandler.submitListener.activity, ChangeTransactionPassword.class);
			resultHandler.submitListener.activity.startActivity(chgPwdIntent);
		} else {
			// The nested blocks repeat finish and killProcess up to three times if an exception is
			// thrown, and a third failure is ignored.
			try 
			{
				resultHandler.submitListener.activity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			} 
			catch (Exception e1) 
			{
			try 
				{
					resultHandler.submitListener.activity.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				} 
				catch (Exception e2) 
				{
				try 
					{
						resultHandler.submitListener.activity.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					} 
					catch (Exception e3) 
					{}
				}
			}
			
		}
	}
}
