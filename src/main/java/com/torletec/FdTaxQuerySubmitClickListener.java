/*
 * Handles a submit tap: checks that a real account is chosen and the network is available, stores
 * the account on the activity, then shows the progress dialog and starts a TransactionFetchThread
 * paired with a TransactionTableHandler, both given this listener so they can reach its views.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

class FdTaxQuerySubmitClickListener implements View.OnClickListener {
final fdtaxquery activity;
final Spinner spinner;
final AlertDialog.Builder dialogBuilder;
final TextView summaryView;
final FrameLayout tableContainer;

FdTaxQuerySubmitClickListener(fdtaxquery activity,Spinner spinner,AlertDialog.Builder dialogBuilder,TextView summaryView,FrameLayout tableContainer)
{
	   this.activity=activity;
	   this.spinner=spinner;
	   this.dialogBuilder=dialogBuilder;
	   this.summaryView=summaryView;
       this.tableContainer=tableContainer;
}

@Override
public void onClick(View v) {
	
	// A selection equal to the prompt string, ignoring case, means no account was chosen, so an
	// alert is shown and no request starts.
	if(spinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectPrompt))) {
	   dialogBuilder.setMessage(ResourceIds2.selectAccountMessage);
	   dialogBuilder.show();
	   spinner.requestFocus(0);
	   return;
	}	
	 
	// Stored before the network check, so the choice is kept even when no request is sent.
	activity.accountNo=spinner.getSelectedItem().toString();

	if(!BankActivity.isNetworkAvailable(activity.getParent())) {
       dialogBuilder.setMessage(ResourceIds2.noNetworkMessage);
       dialogBuilder.show();       
       return;				
	}
	else {
		activity.progressDialog.show();
		final Handler transactionTaskHandler=new TransactionTableHandler(this);
		(new TransactionFetchThread(this,transactionTaskHandler)).start();
	}	
	
}	

}
