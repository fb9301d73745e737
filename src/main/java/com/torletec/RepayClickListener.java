/*
 * Handles the query button. It rejects the select-account prompt entry and an offline device with
 * an alert; otherwise it shows the activity's progress dialog and starts a QueryThread paired with
 * a new RepayResultHandler. QueryThread reads the activity and spinner fields, and the handler
 * keeps this listener as its listener reference. The TextView fields are only stored in this
 * class.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import resources.StringIds;

class RepayClickListener implements View.OnClickListener
{
	/**
	 * Holds the request and result fields that QueryThread writes and the progress dialog shown on
	 * each query.
	 */
	final loanaccountinformation   activity;
    final Spinner                  spinner;	
    /**
     * Shared by both validation alerts, so each alert sets its own message before showing.
     */
    final AlertDialog.Builder      builder;

    //********** Listener constructor ************
    RepayClickListener (loanaccountinformation activityp, Spinner spinnerp, AlertDialog.Builder alertdialogbuilderp, 
    										TextView textviewp, TextView tv0p, TextView tv1p, TextView tv2p, TextView tv3p, 
    										TextView tv4p, TextView tv5p, TextView tv6p, TextView tv7p, TextView tv8p, 
    										TextView tv9p, TextView tv10p)
    {
        activity 		= activityp;     
        spinner       = spinnerp;        
        builder       = alertdialogbuilderp;        
        tv            = textviewp; 
        tv0           = tv0p;
        tv1           = tv1p;
        tv2           = tv2p;
        tv3           = tv3p;
        tv4           = tv4p;
        tv5           = tv5p;
        tv6           = tv6p;
        tv7           = tv7p;
        tv8           = tv8p;
        tv9           = tv9p;
        tv10          = tv10p;
   } 

    final TextView tv; //Status msg
    final TextView tv0;
    final TextView tv1;
    final TextView tv2;
    final TextView tv3;
    final TextView tv4;
    final TextView tv5;
    final TextView tv6;
    final TextView tv7;
    final TextView tv8;
    final TextView tv9;
    final TextView tv10;


    //********** This is invoked on click of the query button ****************
    @Override
    public void onClick(View view)
    {
    	
    	//----------------------------------------------------
    	//Check if valid product is selected before continuing
    	//----------------------------------------------------
    	if (spinner.getSelectedItem().toString().equalsIgnoreCase (activity.getResources().getString (StringIds.selectPrompt))) { 
    		// The prompt entry is matched ignoring case. setMessage receives a string resource id,
    		// and focus returns to the spinner so another account can be chosen.
    		builder.setMessage (StringIds.selectAccountMessage);
    		builder.show();
    		spinner.requestFocus (0);
    		return; //Exit   		
    	}
    	
    	//-----------------------------
    	//Check if network is available
    	//-----------------------------
        if(BankActivity.isNetworkAvailable(activity) != true) {
    		builder.setMessage(StringIds.noNetworkMessage);  
    		builder.show(); 	   //No network
    		return;
    	}
    	
	    // The dialog is shown before the thread starts and is not dismissed anywhere in this
	    // class.
	    activity.progressDialog.show();
		
		//-----------------------------------
    	//Thread to hit the server
    	//-----------------------------------
    	//Handler that shows the results
    	final RepayResultHandler resultHandler = new RepayResultHandler(this);
    	
		    //Start transaction server thread
		    new QueryThread(this, resultHandler).start();   
	    	
	}
}
