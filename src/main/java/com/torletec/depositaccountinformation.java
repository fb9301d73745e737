/*
 * Shows a screen for term deposit inquiries: the user picks an account in a spinner and presses
 * submit, which hands off to DepositInquiryClickListener, DepositFetchThread and
 * DepositResultHandler in turn. The activity owns the state those classes share: the request XML
 * and its signature, the raw response, the error message and the progress dialog. It also builds
 * the request XML for one account and wires up the exit and back images and a reusable alert
 * dialog builder.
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;
import resources.ViewIds;

public class depositaccountinformation extends BankActivity{

	/**
	 * Written by the fetch thread; the result handler reads responseXml and errorMessage after the
	 * thread's message arrives.
	 */
	String requestXml = "";
	String requestSignature = "";
	String responseXml = null;
	ArrayAdapter  spinnerAdapter;
	/**
	 * Null until onCreate sets it to empty; the handler calls length() on it, and the fetch thread
	 * sets it before every message.
	 */
	String errorMessage = null;
    ProgressDialog progressDialog;
	
    /**
     * Builds one request by string concatenation, with a new random UUID as UNIQUEREQNO so each
     * call gets its own number. The account number and the BankActivity user code, customer id and
     * footer are inserted verbatim.
     */
    final String buildDepositListRequest(String accNoVal)
    {
    	String transrefnov = UUID.randomUUID().toString();
    	String strRequest = "<VSTLREQUEST>" +
		"<REQUESTTYPE>" + "DEPOSTIDETAILSLIST"+ "</REQUESTTYPE>" +
		"<UNIQUEREQNO>" + transrefnov + "</UNIQUEREQNO>" +
		"<PROGID>" + "3" + "</PROGID>" +
		"<CHANNEL>" + "MB" + "</CHANNEL>" +
		"<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>" +
		"<APPSERVLOG>" + "APP1" + "</APPSERVLOG>" +
		"<USERIDLOG>" +  BankActivity.userAlphaCode + "</USERIDLOG>" +
		"<ACNO>" + accNoVal + "</ACNO>" + 
		"<CUSTID>" +  BankActivity.customerId + "</CUSTID>" + 
		"<SN>D</SN>" + 
		BankActivity.requestFooter + 
		"</VSTLREQUEST>";
		return strRequest;
    }

    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, so the no-title request and the
	    // full-screen flags come first.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    LayoutInflater inflater = LayoutInflater.from(depositaccountinformation.this);	    
	    View contentView = inflater.inflate(LayoutIds.depositAccountInformation, null);	 
	    setContentView(contentView);		
		final Spinner spinner = (Spinner) findViewById(ResourceIds.accountSpinner);
				
	      	// savingsAccounts (the term deposit accounts sign-in lists) comes from BankActivity. The click listener compares the selected entry
	      	// against selectPrompt to detect that no account was chosen.
	      	spinnerAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,savingsAccounts);
	      	// Drop down layout style - list view with radio button
	      	spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	      	// attaching data adapter to spinner
	      	spinner.setAdapter(spinnerAdapter);
	      	spinner.setClickable(true);
	      	spinner.requestFocus(0);
		errorMessage = "";
		final TextView resultView = (TextView) findViewById(ResourceIds.resultText);
	    // The user cannot cancel this dialog; it stays up until the result handler dismisses it.
	    progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
	    progressDialog.setTitle(StringIds.dialogTitle);
	    progressDialog.setIndeterminate(true);
	    progressDialog.setIcon(ViewIds.appIcon);
	    progressDialog.setCancelable(false);
	    ImageView closeImg = (ImageView) findViewById(ResourceIds.exitImage);
	    closeImg.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				     showExitDialog(depositaccountinformation.this);
				}

        });
	      ImageView backImg = (ImageView) findViewById(ResourceIds.backImage);
	      backImg.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					     finish();
					}
	
	        });
	      // This one builder is shared with the click listener, which sets a new message before
	      // each show(); the neutral button only dismisses the dialog.
	      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      builder.setTitle(StringIds.dialogTitle);
	      builder.setNeutralButton(StringIds.dismissButtonText, new DialogInterface.OnClickListener(){
	
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	          }
	      });	      
	      Button btnDepositDetails = (Button)findViewById(ResourceIds.submitButton);
 
	      // The listener receives the spinner, builder and result view, and the thread and handler
	      // reach all of these through it.
	      btnDepositDetails.setOnClickListener(new DepositInquiryClickListener(depositaccountinformation.this, spinner, builder, resultView));

	}

	
	
	/**
	 * The lifecycle overrides below only call the superclass.
	 */
	@Override
	public void onStop() {

	   super.onStop();

	}

	@Override
	protected void onRestart() {

	   super.onRestart();

	}

	@Override
	protected void onDestroy() {

	   super.onDestroy();

	}

	@Override
	public void onPause() {
	   super.onPause();
	 
	}
	
	
	@Override
	protected void onResume() {

	   super.onResume();

	}

	
	
}
