/*
 * Screen for retrieving an MMID for one of the user's accounts. It fills a spinner from
 * operativeAccounts, shows the stored mobile number masked, and builds the error and result
 * dialogs. RetrieveClickListener validates the form and starts RetrieveRequestThread, which sends
 * buildRetrieveRequest's XML. That thread writes response and resultMessage into this activity's
 * fields, and RetrieveResultHandler then shows one dialog from them. The lifecycle overrides only
 * call through to super.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class RetireveMMID extends BankActivity 
{
	/**
	 * The adapter and spinner are package-private so the click listener and request thread can
	 * read the selected account.
	 */
	ArrayAdapter accountAdapter;
	Spinner accountSpinner;
		
	private TextView maskedNumber;
	private Button retrieveButton;
	CheckBox termsCheckBox;
	private ScrollView scrollView;
	private ImageView refreshImage;
	private ImageView closeImage;
	ProgressDialog progressDialog;	
    
	/**
	 * These are written by RetrieveRequestThread on its own thread and read afterwards by
	 * RetrieveResultHandler.
	 */
	String request = "";
	String requestChecksum = "";
	String response = null;
	String resultMessage = null;
	
	/**
	 * The selected account goes into ACNO, while the user code, customer id and mobile number come
	 * from fields set outside this file. Each call gets a new random UUID as UNIQUEREQNO.
	 */
	final String buildRetrieveRequest(String account, String note)
	{
		return "<VSTLREQUEST><REQUESTTYPE>RETRIEVEMMID</REQUESTTYPE>" +
		"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>11</PROGID>" +
		"<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" +
		"<APPSERVLOG>APP1</APPSERVLOG>" +
		"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
		"<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
		"<TPIN></TPIN>" +
		"<MODULETYPE>2</MODULETYPE>" +
		"<CUSTID>" + customerId + "</CUSTID>" +
		"<ACNO>" + account + "</ACNO><MOBNO>" + mobileNumber + "</MOBNO>" + 
		"<PRIMAC>0</PRIMAC>" +
		"<QUERY>1</QUERY>" +
		requestFooter + 
		"</VSTLREQUEST>";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	    
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    WindowManager.LayoutParams.FLAG_FULLSCREEN);	    	    
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(LayoutIds.retrieveMmidLayout, null);
		
		setContentView(view);

		maskedNumber = (TextView) findViewById(ResourceIds.maskedNumberId);
		retrieveButton = (Button) findViewById(ResourceIds.retrieveButtonId);		
		accountSpinner = (Spinner) findViewById(ResourceIds.accountSpinnerId);
		termsCheckBox = (CheckBox) findViewById(ResourceIds.termsCheckBoxId);
		scrollView = (ScrollView) findViewById(ResourceIds.scrollViewId);
						
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		// Not cancelable, so only RetrieveResultHandler's dismiss closes it once the request
		// finishes.
		progressDialog.setCancelable(false);		
		
		accountAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,operativeAccounts);		
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		accountSpinner.setAdapter(accountAdapter);		
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);
		
		refreshImage = (ImageView) findViewById(ResourceIds.refreshImageId);		
		closeImage = (ImageView) findViewById(ResourceIds.closeImageId);		
		
		String oldNumber =  mobileNumber;
		// Keeps everything from index 5 onward, so "9876543210" shows as "XXXXX43210";
		// mobileNumber needs at least five characters or substring throws.
		String newNumber = "XXXXX" + oldNumber.substring(5);
		
		maskedNumber.setText(newNumber);	
		
		refreshImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The refresh icon passes this activity to showExitDialog.
				showExitDialog(RetireveMMID.this);
			}
		});

		closeImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
				
		AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(
				this);			

		errorDialogBuilder.setTitle(ResourceIds2.dialogTitle);
		errorDialogBuilder.setNeutralButton(ResourceIds2.okButtonText, new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			} 
		});
		
		// Unlike the error dialog, whose OK only dismisses, the result dialog's OK closes the
		// screen; RetrieveResultHandler chooses which one to show.
		AlertDialog.Builder resultDialogBuilder = new AlertDialog.Builder(
				this);			

		resultDialogBuilder.setTitle(ResourceIds2.dialogTitle);
		resultDialogBuilder.setNeutralButton(ResourceIds2.okButtonText, new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				finish();
			} 
		});
		
		retrieveButton.setOnClickListener(new RetrieveClickListener(this,errorDialogBuilder,resultDialogBuilder));
		
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();		
	}

	@Override
	public void onStop() 
	{
		super.onStop();
	}
}
