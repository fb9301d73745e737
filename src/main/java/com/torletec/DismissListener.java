/*
 * Closes the result dialog, then calls logout on the activity, reached through the result
 * handler's listener. If logout throws, it is called up to two more times, and a third exception
 * is ignored.
 */
package com.torletec;

import android.content.DialogInterface;

/* Dismisses the result dialog and logs the user out */
class DismissListener implements DialogInterface.OnClickListener { 
        
	final TransactionPasswordResultHandler resultHandler;

	DismissListener(TransactionPasswordResultHandler aThis) {
		this.resultHandler = aThis;
	}

	public void onClick(DialogInterface dialog, int which) { 
		dialog.dismiss();
		try {	
			resultHandler.listener.activity.logout();
		} catch (Exception e) {
			try {
				resultHandler.listener.activity.logout();
			} catch (Exception e2) {
				try {
					resultHandler.listener.activity.logout();
				} catch (Exception e3) {
				}
			}
		}
	        } 
	    }
