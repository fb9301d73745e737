/*
 * Forwards taps on the repayment-schedule link to the activity's onLinkClick, reaching the
 * activity through the handler's listener reference.
 */
package com.torletec;

import android.view.View;

class LinkClickListener implements View.OnClickListener
	{
	    final RepayResultHandler handler; //Results handler

	    LinkClickListener (RepayResultHandler resulthandler)
	    {
	        handler = resulthandler;
	    }

	    @Override
	    public void onClick (View view)
	    {
	    	handler.listener.activity.onLinkClick (view);  //Calls the activity
	    }
	}
