/*
 * Checks, in order, for a network connection, a chosen account type and a non-empty mobile number,
 * stopping at the first failure with an alert. When all pass, it copies the scheme code, scheme
 * name and mobile number onto the activity, shows the progress dialog and starts GeneralPinThread.
 * The views held here are the ones VirtualAccountOtpSentHandler updates after that step.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import resources.StringIds;

/**
 * Validates the first form and starts the general PIN step.
 */
class VirtualAccountSubmitListener implements View.OnClickListener
{
	final openvirtualac activity;
	final AlertDialog.Builder alertBuilder;
	final Spinner accountSpinner;
	final EditText mobileField;
	final FrameLayout pinPanel;
	final FrameLayout otpPanel;
	final TextView pinLabel;
	final TextView codeLabel;
	final EditText pinField;
	final TableLayout accountTable;

	VirtualAccountSubmitListener(
			openvirtualac parent,
			AlertDialog.Builder alert,
			Spinner spinner,
			EditText mobile,
			FrameLayout panel,
			FrameLayout otpPanel,
			TextView label,
			TextView code,
			EditText pin,
			TableLayout table
		) 
	{
		activity = parent;
		alertBuilder = alert;
		accountSpinner = spinner;
		mobileField = mobile;
		pinPanel = panel;
		this.otpPanel = otpPanel;
		pinLabel = label;
		codeLabel = code;
		pinField = pin;
		accountTable = table;
	}
	@Override
	public void onClick(View view)
	{
		// The network check runs first, so no input is validated without a connection.
		if(!BankActivity.isNetworkAvailable(activity))
		{
// check there is a network connection
			alertBuilder.setMessage(StringIds.noNetworkMessage);
			alertBuilder.show();
		}
		else if(accountSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(StringIds.unselectedAccountType)))
		{
// check account type has been selected
			alertBuilder.setMessage(StringIds.selectAccountTypeMessage);
			alertBuilder.show();
			accountSpinner.requestFocus(0);
			// Clearing the scheme fields means a value from an earlier submit cannot carry into a
			// later step.
			activity.schemeCode = "";
			activity.schemeName = "";
		}
		else if(mobileField.getText().toString().length() == 0)
		{
// check mobile number has been entered
			alertBuilder.setMessage(StringIds.enterMobileMessage);
			alertBuilder.show();
			mobileField.requestFocus();
			activity.mobileNumber = "";
		}
		else
		{
			// The spinner position indexes both static lists, which must stay the same length and
			// order.
			activity.schemeCode = (String) openvirtualac.accountCodes.get(accountSpinner.getSelectedItemPosition());
			activity.schemeName = (String) openvirtualac.accountNames.get(accountSpinner.getSelectedItemPosition());
			activity.mobileNumber = mobileField.getText().toString();
			
			activity.progressDialog.show();
			// The handler is built here on the UI thread, so its handleMessage runs there while
			// GeneralPinThread does the request.
			new GeneralPinThread(this, new VirtualAccountOtpSentHandler(this)).start();
		}
	}
}
