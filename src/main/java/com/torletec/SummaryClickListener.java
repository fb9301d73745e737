/*
 * Handles clicks on the summary button. The check runs in three steps: first it makes sure a real
 * card rather than the prompt entry is selected, then it checks that a network is available. Only
 * after both checks pass does it show the screen's progress dialog and start a FetchSummaryThread
 * paired with a new SummaryResultHandler. The thread reads the screen and spinner fields held
 * here.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.StringIds;

 class SummaryClickListener implements View.OnClickListener
 {
 	
 	/**
 	 * These fields are package-visible so FetchSummaryThread and SummaryResultHandler, which
 	 * receive this listener, can reach the screen, spinner and result views.
 	 */
 	ccsummary screen;
 	Spinner spinner;
 	AlertDialog.Builder builder;
 	TextView statusView;
 	FrameLayout layout;
 	TextView availableCreditView;
 	TextView availableCashView;
 	TextView billedAmountView;
 	TextView minimumDueView;
 	TextView dueDateView;
 	TextView creditLimitView;
 	
 	SummaryClickListener(ccsummary screen1,final Spinner spinner1,AlertDialog.Builder builder1, TextView statusView1, FrameLayout layout1,
 			             TextView availableCreditView1,final TextView availableCashView1,TextView billedAmountView1,
 			             TextView minimumDueView1,final TextView dueDateView1,TextView creditLimitView1)
 	{
 	screen = screen1;
 	spinner = spinner1;
 	builder = builder1;
 	statusView = statusView1;
 	layout = layout1;
 	availableCreditView = availableCreditView1;
 	availableCashView = availableCashView1;
 	billedAmountView = billedAmountView1;
 	minimumDueView = minimumDueView1;
 	dueDateView = dueDateView1;
 	creditLimitView = creditLimitView1;
 	}
 	
 	@Override
 	public void onClick(View v)
 	{
 		// The prompt entry is recognised by its text, compared without regard to case, not by its
 		// position.
 		if(spinner.getSelectedItem().toString().equalsIgnoreCase(screen.getResources().getString(StringIds.selectCardLabel)))
		{
			builder.setMessage(StringIds.selectCardMessage);				
			builder.show();
			spinner.requestFocus(0);
		}
		else
		{
			
			// The network check uses the parent activity as its context.
			if(!BankActivity.isNetworkAvailable(screen.getParent()))
			{
				builder.setMessage(StringIds.noNetworkMessage);
				builder.show();
				return;
			}
			// Shows the error text left by the previous fetch, which is null before any fetch has
			// run.
			statusView.setText(screen.errorMessage);
			screen.progressDialog.show();
			// Each click gets its own handler and thread, so a second click while one is running
			// starts a second request.
			final Handler handler = new SummaryResultHandler(this);
			final Thread viewProfileFetchThread = new FetchSummaryThread(this,handler);
			viewProfileFetchThread.start();
		}
 	}
 }
