/*
 * Activity for transfers to another bank. onCreate loads the document-type list on a worker thread
 * and waits for it before building the spinners. It then sets up the buttons: Next runs
 * DetailsClickListener (checks, then the details lookup), Transfer passes the TPIN field to
 * OtherBankTransferClickListener, and Reset clears the stored transfer fields. The package-visible
 * fields are the shared state those listeners read and write, and the request builders turn them
 * into the XML strings sent to the server. Document-type codes and descriptions live in two
 * parallel lists whose index 0 is a prompt entry.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;
import resources.ViewIds;




public class otherbanktransfer extends BankActivity {
	/**
	 * Shown by DetailsClickListener before a lookup and closed by DetailsResultHandler.
	 */
	ProgressDialog progressDialog;
	/**
	 * Request and response text of the latest call; the document-type load and the details thread
	 * both write these.
	 */
	String requestXml = "";
	String checksum = "";
	String responseXml = null;
	/**
	 * Error text for the current operation, set by the loader or worker thread and shown on the UI
	 * thread.
	 */
	String message = null;
	/**
	 * onCreate and Reset set these transfer fields to empty strings, so once onCreate has run, the
	 * toString calls in buildTransferRequest meet non-null values.
	 */
	String debitAccount = null, bankName = null, recipientBic = null, accountDetails = null, recipientAccount = null, recipientName = null;;
	String recipientTaxNo = null, payerTaxNo = null, amount = null, particulars = null, docTypeDescription = null, docTypeCode = null, currencyCode = null; 
	ArrayAdapter adapter1, adapter2;
	/**
	 * Written by the details thread and read by DetailsResultHandler once its message arrives.
	 */
	Boolean success = false;
	/**
	 * Load state of the document types: 0 while loading, 1 when loadDocumentTypes returns, 2 when
	 * it throws. It is volatile so the waiting UI thread sees the worker's write.
	 */
	volatile Integer status = 0;

	/**
	 * Builds the transfer request from the stored fields, with the TPIN passed through
	 * xorEncodeBase64. Each call puts a fresh random UUID into UNIQUEREQNO, so repeated calls
	 * never share a request number.
	 */
	final String buildTransferRequest(String tpin) {
		String reqXml = "<VSTLREQUEST><REQUESTTYPE>OTHERBANKTRANSFER</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				"<PROGID>104</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE><TPIN>" + xorEncodeBase64(tpin) + "</TPIN>" +
				"<EMAILPIN></EMAILPIN><USERTYPE>P</USERTYPE><PRIMUSER>1</PRIMUSER><CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>" +
				"<TRNDATE>" + trnDate + "</TRNDATE><MODULETYPE>20</MODULETYPE><ATTEMPTNO>0</ATTEMPTNO>" +
				"<CUSTID>" + customerId + "</CUSTID><EMAILID>" + emailId + "</EMAILID>" +
				"<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>" +
				"<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ><CELLNO>" + cellNo + "</CELLNO>" +
				"<PROVIDER>" + provider + "</PROVIDER>" +
				"<BANKNAME></BANKNAME>" +
				"<DOCTYPE>" + docTypeCode + "</DOCTYPE><PTAXNO>" + payerTaxNo + "</PTAXNO>" +
				"<RECBIC>" + recipientBic + "</RECBIC><RECACNO>" + recipientAccount + "</RECACNO><RECNAME>" + recipientName + "</RECNAME>" +
				"<DRACNO>" + debitAccount.toString() + "</DRACNO><RECTAXNO>" + recipientTaxNo + "</RECTAXNO><AMOUNT>" + amount + "</AMOUNT>" +
				"<CURRCODE>" + currencyCode + "</CURRCODE><PARTICULARS>" + particulars.toString() + "</PARTICULARS>" +
				"<PREVIEW>0</PREVIEW><GENERATE>1</GENERATE><GENPIN>0</GENPIN><GENTRN>1</GENTRN>" + requestFooter + "</VSTLREQUEST>";
		return reqXml;
	}
	
	/**
	 * Builds the details request for one BIC; DetailsRequestThread then hashes it and calls
	 * appendChecksum.
	 */
	final String buildDetailsRequest(String bic) {
		String reqXml = "<VSTLREQUEST><REQUESTTYPE>OTHERBANKDETAILS</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>104</PROGID>" +
        "<CHANNEL>IB</CHANNEL><SUBCHANNEL>IB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
        "<CUSTID>" + customerId + "</CUSTID><CUSTOMERGROUP>" + custBaseType + "</CUSTOMERGROUP>" +
        "<BICCODE>" + bic + "</BICCODE>" + requestFooter + "</VSTLREQUEST>";
		return reqXml;
	}
	
	/**
	 * Runs on the worker thread started in onCreate. Both of its return paths set status to 1, and
	 * if it throws, the caller sets status to 2 instead.
	 */
	private void loadDocumentTypes() throws IOException {
		requestXml = "<VSTLREQUEST><REQUESTTYPE>OTHERBKDOCTYPE</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
       "<PROGID>104</PROGID><CHANNEL>IB</CHANNEL><SUBCHANNEL>IB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>" + requestFooter + "</VSTLREQUEST>";
		checksum = sha512Hash(requestXml);
		requestXml = appendChecksum(requestXml, checksum);
		
		lastResponse = "";
		HttpParams params;
		HttpClient httpClient1 = BankActivity.createHttpClient();
		params = httpClient1.getParams();
		
		HttpConnectionParams.setConnectionTimeout(params, 120000);
		HttpConnectionParams.setSoTimeout(params, 120000);
		HttpEntityEnclosingRequestBase httpPost1 = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GetOtherBankDocumentTypeList");
		List postParams1 = new ArrayList<>();
		postParams1.add(new BasicNameValuePair("strRequest", requestXml));
		httpPost1.setEntity(new UrlEncodedFormEntity(postParams1, "UTF-8"));
		
		HttpEntity entity = httpClient1.execute(httpPost1).getEntity();
		if (entity != null) {
			responseXml = EntityUtils.toString(entity).toUpperCase();
			// An HTML error page ends the load with status 1 and no message, leaving the
			// document-type lists as they were.
			if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
				status = 1;
				return;
			}
		}
		// The lists are rebuilt only when the body contains VSTLRESPONSE, and inside this branch
		// index 0 always holds the prompt with code "0".
		if (responseXml != null && responseXml.indexOf("VSTLRESPONSE") > 0) {
			docTypeDescriptions.clear();
			docTypeDescriptions.add(0, getResources().getString(StringIds.selectPrompt));		
			docTypeCodes.clear();
			docTypeCodes.add(0, "0");
			// With any RESULTCODE other than "0", the lists keep only the prompt entry.
			if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
				String tempVal = parseTagValueChecked(responseXml, "COUNT");		
				// COUNT gives how many numbered pairs follow. With COUNT 2, DESCR1/CODE1 go to
				// index 1 and DESCR2/CODE2 to index 2, giving three entries. A non-numeric COUNT
				// throws NumberFormatException, which the RuntimeException catch in onCreate turns
				// into status 2.
				int count = Integer.parseInt(tempVal);
				for (int j = 1; j <= count; ++j) {
					docTypeDescriptions.add(j, parseTagValueChecked(responseXml, "DESCR" + j));		
				    docTypeCodes.add(j, parseTagValueChecked(responseXml, "CODE" + j));
				}
			}
		}
		status = 1;
		return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflater = LayoutInflater.from(this);
		setContentView(inflater.inflate(LayoutIds.otherBankTransfer, null));

		final FrameLayout inputLayout = (FrameLayout) findViewById(ViewIds.inputLayout);
		final FrameLayout confirmLayout = (FrameLayout) findViewById(ViewIds.confirmLayout);
		final TextView messageView = (TextView) findViewById(ViewIds.messageText);
		final Spinner spinnerA = (Spinner) findViewById(ViewIds.debitAccountSpinner);
		final Spinner spinnerB = (Spinner) findViewById(ViewIds.docTypeSpinner);
		final EditText editBic = (EditText) findViewById(ViewIds.recipientBicInput);
		final EditText editAccNo = (EditText) findViewById(ViewIds.recipientAccountInput);
		final EditText editRecName = (EditText) findViewById(ViewIds.recipientNameInput);
		final EditText editAmount = (EditText) findViewById(ViewIds.amountInput);
		final EditText editDetail = (EditText) findViewById(ViewIds.particularsInput);
		final EditText editTaxNo1 = (EditText) findViewById(ViewIds.payerTaxNoInput);
		// The payer tax number is fixed to taxId and cannot be edited.
		editTaxNo1.setText(taxId);
		editTaxNo1.setEnabled(false);
		final EditText editTaxNo2 = (EditText) findViewById(ViewIds.recipientTaxNoInput);
		final TextView viewTxtA = (TextView) findViewById(ViewIds.debitAccountText);
		final TextView viewTxtB = (TextView) findViewById(ViewIds.docTypeText);
		final TextView viewTxtC = (TextView) findViewById(ViewIds.recipientBicText);
		final TextView viewTxtD = (TextView) findViewById(ViewIds.bankDetailsText);
		final TextView viewTxtE = (TextView) findViewById(ViewIds.recipientAccountText);
		final TextView viewTxtF = (TextView) findViewById(ViewIds.recipientNameText);
		final TextView viewTxtG = (TextView) findViewById(ViewIds.amountText);
		final TextView viewTxtH = (TextView) findViewById(ViewIds.particularsText);
		final TextView viewTxtI = (TextView) findViewById(ViewIds.payerTaxNoText);
		final TextView viewTxtJ = (TextView) findViewById(ViewIds.recipientTaxNoText);
		final EditText editTpin = (EditText) findViewById(ViewIds.tpinInput); 

		// Each catch sets message before writing the volatile status, so once the UI thread sees
		// status 2, the message is already visible to it.
		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					loadDocumentTypes();
				} catch (ClientProtocolException e) {
					message = getResources().getString(StringIds.requestFailed);
					status = 2;
				} catch (IOException e) {
					message = getResources().getString(StringIds.requestFailed);
					status = 2;
				} catch (RuntimeException e) {
					message = getResources().getString(StringIds.requestFailed);
					status = 2;
				}	
			}	
		};
		// The UI thread spins below until status leaves 0, so the spinners are built only after
		// the lists are final.
		thread.start();		
		// Block until the document type list has been loaded or has failed
		while (status < 1) {
		}
		// A load error is shown here, before message is cleared further down.
		if (message != null && message.length() > 0)
			messageView.setText(message);
		// The account spinner lists operativeAccounts, and DetailsClickListener uses the same
		// position to pick from operativeCurrencies.
		adapter1 = new ArrayAdapter(this,android.R.layout.simple_spinner_item, operativeAccounts);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerA.setAdapter(adapter1);
		spinnerA.setClickable(true);
		spinnerA.requestFocus(0);
		adapter2 = new ArrayAdapter(this,android.R.layout.simple_spinner_item, docTypeDescriptions);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerB.setAdapter(adapter2);
		spinnerB.setClickable(true);
		spinnerB.requestFocus(0);
		inputLayout.setVisibility(View.VISIBLE);
		confirmLayout.setVisibility(View.GONE);

		// The transfer fields start as empty strings rather than null.
		message = "";
		debitAccount = "";
		bankName = "";
		recipientBic = "";
		accountDetails = "";
		recipientAccount = "";
		recipientName = "";
		recipientTaxNo = "";
		payerTaxNo = "";
		amount = "";
		particulars = "";
		docTypeDescription = "";
		docTypeCode = "";
		currencyCode = "";

		// The dialog cannot be cancelled, so it stays up until DetailsResultHandler closes it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(StringIds.pleaseWait));
		progressDialog.setTitle(StringIds.appTitle);
		progressDialog.setIndeterminate(true);		
		progressDialog.setIcon(ResourceIds.appIcon);
		progressDialog.setCancelable(false);
		
		ImageView imgView4 = (ImageView) findViewById(ViewIds.exitImage);
		imgView4.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				showExitDialog(otherbanktransfer.this);
			}
		});

		ImageView imgView3 = (ImageView) findViewById(ViewIds.backImage);
		imgView3.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				finish();
			}
		});
		
		// One builder serves every alert on this screen; each caller sets its message and calls
		// show, which creates a new dialog each time.
		final AlertDialog.Builder altDialog = new AlertDialog.Builder(this);
		altDialog.setTitle(StringIds.appTitle);
		altDialog.setNeutralButton(StringIds.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		
		Button button2 = (Button) findViewById(ViewIds.transferButton);
		// The Transfer and Next listeners share the builder, both layouts and the message view.
		button2.setOnClickListener(new OtherBankTransferClickListener(this, editTpin, altDialog, inputLayout, confirmLayout, messageView));

		Button button1 = (Button) findViewById(ViewIds.nextButton);
		button1.setOnClickListener(new DetailsClickListener(this, spinnerA, altDialog, spinnerB, editBic, editAccNo, editRecName, editAmount,
				editDetail, editTaxNo1, editTaxNo2, messageView, inputLayout, confirmLayout, viewTxtA, viewTxtB, viewTxtC, viewTxtD, viewTxtE, viewTxtF,
				viewTxtG, viewTxtH, viewTxtI, viewTxtJ, editTpin));

		// Reset clears only the stored activity fields and switches back to the input layout; the
		// typed text and spinner selections stay as they are.
		Button button = (Button) findViewById(ViewIds.resetButton);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				message = "";
				debitAccount = "";
				bankName = "";
				recipientBic = "";
				accountDetails = "";
				recipientAccount = "";
				recipientName = "";
				recipientTaxNo = "";
				payerTaxNo = "";
				amount = "";
				particulars = "";
				docTypeDescription = "";
				docTypeCode = "";
				currencyCode = "";
				inputLayout.setVisibility(View.VISIBLE);
				confirmLayout.setVisibility(View.GONE);
				spinnerA.requestFocus(0);
			}
		});

	}
	
	/**
	 * The lifecycle overrides below only call through to the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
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
	
}
