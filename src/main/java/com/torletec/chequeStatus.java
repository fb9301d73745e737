/*
 * Screen for checking a cheque's status: the user picks an account from a spinner and types a
 * cheque number. onCreate builds the views, a shared progress dialog and a reusable message box,
 * then hands them all to ChequeSubmitListener, which does the validation and starts the request.
 * buildRequest turns an account and cheque number into the request XML. The string fields hold the
 * request, response and result values, and the lifecycle overrides only call super.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class chequeStatus extends BankActivity {
	/**
	 * requestXml and checksum start empty, while the other string fields start null.
	 */
	String requestXml = "";
	String checksum = "";
	String responseXml = null;
	String errorMessage = null;
	String accountNumber = null;
	String chequeNumber = null;
	String chequeDescription = null;
	String statusValue = null;
	String statusDate = null;
	String amount = null;

	/**
	 * Package-visible so ChequeSubmitListener can show it before starting its request thread.
	 */
	ProgressDialog progressDialog;
	ArrayAdapter spinnerAdapter;

	/**
	 * Joins fixed tags, the two arguments, the inherited requestFooter and the closing tag. A
	 * fresh random UUID is drawn on every call, so two calls with the same arguments give
	 * different strings. For buildRequest("123", "456") the body holds <ACNO>123</ACNO> followed
	 * by <chequenumber>456</chequenumber>.
	 */
	final String buildRequest(String accNo, String checkNumber) {

		String strReq = "<VSTLREQUEST>";
		strReq = strReq + "<REQUESTTYPE>GetChequeStatus</REQUESTTYPE>";
		strReq = strReq +  "<UNIQUEREQNO>"+ UUID.randomUUID().toString() + "</UNIQUEREQNO>";
		strReq = strReq + "<PROGID>1</PROGID>";
				
		strReq = strReq + "<CHANNEL>MB</CHANNEL>";
		strReq = strReq + "<SUBCHANNEL>MB</SUBCHANNEL>";
		strReq = strReq + "<APPSERVLOG>APP1</APPSERVLOG>";
		strReq = strReq + "<ACNO>"+ accNo + "</ACNO>";


		strReq = strReq + "<chequenumber>" + checkNumber + "</chequenumber>";


		strReq = strReq + requestFooter;
		strReq = strReq +  "</VSTLREQUEST>";

		return strReq;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent view, then set as the whole content.
		View view = inflater.inflate(LayoutIds.chequeStatusLayout,null);
		setContentView(view);

		final FrameLayout frameLayout =  (FrameLayout)findViewById(ResourceIds.resultFrame);
		final EditText chequeNoEdit =  (EditText)findViewById(ResourceIds.chequeNumberInput);
		final TextView messageLabel =  (TextView)findViewById(ResourceIds.messageText);
		final Spinner spAcctNos =  (Spinner)findViewById(ResourceIds.accountSpinner);
		final TextView actNoError =  (TextView)findViewById(ResourceIds.accountNumberText);
		final TextView chqNoError =  (TextView)findViewById(ResourceIds.chequeNumberText);
		final TextView sttsError =  (TextView)findViewById(ResourceIds.statusText);
		final TextView sttsDate =  (TextView)findViewById(ResourceIds.statusDateText);
		final TextView cmntsError =  (TextView)findViewById(ResourceIds.amountText);
		final TextView statusDetailsError =  (TextView)findViewById(ResourceIds.descriptionText);


		// The spinner is filled from the inherited groupAccounts list. ChequeSubmitListener
		// treats the entry equal to selectPrompt as "nothing chosen".
		spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, ((groupAccounts)));
		spinnerAdapter  .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spAcctNos.setAdapter(spinnerAdapter);
		spAcctNos.setClickable(true);
		spAcctNos.requestFocus(0);

		//Set controls to hide
		frameLayout.setVisibility(View.INVISIBLE);

		// The result fields and errorMessage are reset to empty text, but responseXml is left
		// null.
		accountNumber = "";
		chequeNumber = "";
		chequeDescription = "";
		statusValue = "";
		statusDate = "";
		amount = "";
		errorMessage = "";

		// The message comes from a string resource, and setCancelable(false) keeps the user from
		// closing it with Back.
		progressDialog = new ProgressDialog(chequeStatus.this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage)); 
		progressDialog.setTitle(ResourceIds2.dialogTitle); // set title
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		progressDialog.setCancelable(false);

		ImageView btnExit = (ImageView)findViewById(ResourceIds.exitButton);
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showExitDialog is inherited from BankActivity.
				showExitDialog(chequeStatus.this);
			}

		});
		ImageView btnHome = (ImageView)findViewById(ResourceIds.homeButton);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only this screen.
				chequeStatus.this.finish();
			}
		});

		// One builder is reused for every message. ChequeSubmitListener sets the message before
		// each show, and each show builds a new dialog.
		final AlertDialog.Builder messageBox = new AlertDialog.Builder(this);
		messageBox.setTitle(ResourceIds2.dialogTitle);
		// The single neutral button only dismisses the dialog.
		messageBox.setNeutralButton(ResourceIds2.okButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		final Button button = (Button) findViewById(ResourceIds.submitButton);
		// Submit handling is done entirely in ChequeSubmitListener.
		button.setOnClickListener(new ChequeSubmitListener(this,
				spAcctNos, 
				messageBox, 
				chequeNoEdit, 
				actNoError, 
				chqNoError, 
				sttsError, 
				sttsDate, 
				cmntsError, 
				statusDetailsError, 
				frameLayout, 
				messageLabel));

	}

	/**
	 * The lifecycle overrides below add nothing beyond the superclass calls.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
