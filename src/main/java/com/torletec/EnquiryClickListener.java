package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

/**
 * Listener for Enquiry button click in holdingquery.
 * Validates input and triggers the enquiry request.
 */
class EnquiryClickListener implements View.OnClickListener {
	final holdingquery activity;
	final Spinner spinner;
	final AlertDialog.Builder alertbox;
	final TextView statusTxt;
	final FrameLayout resultLayout;

	EnquiryClickListener(holdingquery activity, Spinner spinner, android.app.AlertDialog.Builder alertbox, TextView statusTxt, FrameLayout resultLayout) {
		this.activity = activity;
		this.spinner = spinner;
		this.alertbox = alertbox;
		this.statusTxt = statusTxt;
		this.resultLayout = resultLayout;
	}

	/**
	 * Called when the Enquiry button is clicked. Validates selection and network, then submits request.
	 * @param arg0 The view that was clicked
	 */
	public void onClick(View arg0) {

		
			if(spinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectAccountPrompt))) 
			  {     
				alertbox.setMessage(ResourceIds2.selectAccountMessage);
				alertbox.show();
				spinner.requestFocus(0);
				return;
			  }
			
			if(!activity.isNetworkAvailable(activity.getParent())) 
			{
				alertbox.setMessage(app.resources.ResourceIds2.noNetworkMessage);
				alertbox.show();
				return;
			}
			activity.progressDialog.show();
			
			Handler handler = new EnquiryResultHandler(this);
			
			new EnquiryThread(this, handler).start();
		}
	}
