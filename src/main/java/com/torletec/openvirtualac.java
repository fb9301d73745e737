/*
 * Screen for opening a virtual account. On creation it fetches the account types on a background
 * thread, waits until loadState turns 1, and fills a spinner whose slot 0 is a prompt with code
 * "0". The apply button is handled by VirtualAccountSubmitListener, given this screen and its
 * views; the confirm button posts the open-account request on another thread, and a Handler
 * updates the panels and message once that thread sends message 0. Every request is an XML string
 * hashed with sha512Hash, sent with its checksum as the form field strRequest, and the upper-cased
 * reply is read tag by tag. The request, response, statusMessage, success and OTP fields are
 * shared between the UI thread, these worker threads and GeneralPinThread.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;







import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class openvirtualac extends BankActivity{
	/**
	 * The two lists run in parallel, so index i in accountCodes is the code for the name at index
	 * i in accountNames, with index 0 the placeholder; being static, they are shared by every
	 * instance and refilled on each load.
	 */
	public static ArrayList accountCodes = new ArrayList();
	public static ArrayList accountNames = new ArrayList();

	ProgressDialog progressDialog;
	TextView messageView;
	ArrayAdapter spinnerAdapter;
	/**
	 * These hold only the latest exchange; loadAccountTypes, the confirm thread and
	 * GeneralPinThread each overwrite them in turn.
	 */
	String request = "";
	String signature = "";
	String response = null;
	String statusMessage = null;
// Load state is 0 while account types are loading, 1 once loading has finished
	volatile Integer loadState = 0;

	/**
	 * onCreate sets these to empty strings before any button can be pressed, so a value not yet
	 * filled in becomes an empty tag in the request instead of the text null.
	 */
	String schemeCode = null;
	String schemeName = null;
	String mobileNumber = null;
	String emailPin = null;
	String emailSent = null;
	String smsSent = null;
	String otpId = null;
	/**
	 * Read by the confirm button: when true, an empty PIN field stops the request from being sent.
	 */
	Boolean otpRequired = false;
	Boolean success = false;
	
	/**
	 * Builds the open-account XML with its tags in fixed order, concatenating the field values as
	 * they are; a fresh random UUID in UNIQUEREQNO makes each call's string, and so its hash,
	 * differ from the last.
	 */
	private String buildOpenAccountRequest()
	{
		StringBuilder request = new StringBuilder();
		request.append("<VSTLREQUEST><REQUESTTYPE>OpenVirtualAccount</REQUESTTYPE>");
		request.append("<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>");
		request.append("<PROGID>144</PROGID>");
		request.append("<CHANNEL>MB</CHANNEL>");
		request.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		request.append("<APPSERVLOG>APP1</APPSERVLOG>");
		request.append("<USERIDLOG>"+userAlphaCode+"</USERIDLOG>");
		request.append("<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>");
		request.append("<CUSTID>"+customerId+"</CUSTID>");
		request.append("<EMAILID>"+emailId+"</EMAILID>");
		request.append("<CELLNO>"+cellNo+"</CELLNO>");
		request.append("<PROVIDER>"+provider+"</PROVIDER>");
		request.append("<BANKNAME></BANKNAME>");
		request.append("<TPIN></TPIN>");
		// Only the PIN goes through xorEncodeBase64; every other value is written into the request
		// as plain text.
		request.append("<EMAILPIN>"+xorEncodeBase64(emailPin)+"</EMAILPIN>");
		request.append("<OTPID>"+otpId+"</OTPID>");
		request.append("<USERTYPE>P</USERTYPE>");
		request.append("<PRIMUSER></PRIMUSER>");
		request.append("<CUSTBASETYPE>"+custBaseType+"</CUSTBASETYPE>");
		request.append("<TRNDATE>"+trnDate+"</TRNDATE>");
		request.append("<MODULETYPE>23</MODULETYPE>");
		request.append("<ATTEMPTNO>0</ATTEMPTNO>");
		request.append("<EMAILPWDREQUIRED>"+emailPwdRequired+"</EMAILPWDREQUIRED>");
		request.append("<SMSPWDREQ>"+smsPwdRequired+"</SMSPWDREQ>");
		request.append("<SCHEMECODE>"+schemeCode+"</SCHEMECODE>");
		request.append("<MOBNO>"+mobileNumber+"</MOBNO>");
		request.append("<BRANCHCODE>"+branchCode+"</BRANCHCODE>");
		request.append("<GENPIN>0</GENPIN>");
		request.append("<GENTRN>0</GENTRN>");
		request.append(requestFooter);
		request.append("</VSTLREQUEST>");
		return request.toString();
	}
	
	/**
	 * Package-visible so GeneralPinThread can call it; unlike the open-account request it carries
	 * no PIN, OTP, scheme, mobile or branch tags.
	 */
	final String buildGeneralPinRequest()
	{
		StringBuilder request = new StringBuilder();
		request.append("<VSTLREQUEST><REQUESTTYPE>GENERALPINPROCESS</REQUESTTYPE>");
		request.append("<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>");
		request.append("<PROGID>144</PROGID>");
		request.append("<CHANNEL>MB</CHANNEL>");
		request.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		request.append("<APPSERVLOG>APP1</APPSERVLOG>");
		request.append("<USERIDLOG>"+userAlphaCode+"</USERIDLOG>");
		request.append("<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>");
		request.append("<CUSTID>"+customerId+"</CUSTID>");
		request.append("<EMAILID>"+emailId+"</EMAILID>");
		request.append("<CELLNO>"+cellNo+"</CELLNO>");
		request.append("<PROVIDER>"+provider+"</PROVIDER>");
		request.append("<BANKNAME></BANKNAME>");
		request.append("<USERTYPE>P</USERTYPE>");
		request.append("<PRIMUSER></PRIMUSER>");
		request.append("<CUSTBASETYPE>"+custBaseType+"</CUSTBASETYPE>");
		request.append("<EMAILPWDREQUIRED>"+emailPwdRequired+"</EMAILPWDREQUIRED>");
		request.append("<SMSPWDREQ>"+smsPwdRequired+"</SMSPWDREQ>");
		request.append(requestFooter);
		request.append("</VSTLREQUEST>");
		return request.toString();
	}

	/**
	 * Posts the account-type list request and rebuilds both static lists from the reply. Each
	 * normal return sets loadState to 1; an exception escapes to the thread in onCreate, which
	 * sets it instead, so the wait there always ends unless that thread dies some other way.
	 */
	private void loadAccountTypes() throws IOException
	{
		String requestType = "SBACOPENACTYPELIST";
		request = "<VSTLREQUEST><REQUESTTYPE>"+requestType+"</REQUESTTYPE>";
		request += "<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>";
		request += "<PROGID>144</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>";
		request += "<USERIDLOG>"+userAlphaCode+"</USERIDLOG><BRANCHCODE>"+branchCode+"</BRANCHCODE>";
		request += "<CURRENCYCODE></CURRENCYCODE><VIRTUAL>1</VIRTUAL>";
		request += requestFooter+"</VSTLREQUEST>";

// Add checksum/ hashing security.
		signature = sha512Hash(request);
		// The hash covers the request before the checksum is appended, in the same order as the
		// other requests.
		request = appendChecksum(request, signature);

		String url;

		url = "https://mobile.bank.example/MWWS/Accounts.asmx/GetAccountTypeListForSBAccountOpening";
// Connection timeouts
		HttpClient httpClient = createHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 120000);
		HttpConnectionParams.setSoTimeout(params, 120000);
		HttpEntityEnclosingRequestBase httpPost = new HttpPost(url);
		List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
		valuePairs.add(new BasicNameValuePair("strRequest", request));
		httpPost.setEntity(new UrlEncodedFormEntity(valuePairs, "UTF-8"));
		HttpEntity httpResponse = httpClient.execute(httpPost).getEntity();
		if(httpResponse != null)
		{
			response = EntityUtils.toString(httpResponse).toUpperCase();
			// An HTML error page ends the load without touching the lists or statusMessage, so the
			// screen shows the empty message set in onCreate and whatever the static lists already
			// held.
			if(response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
			{
// Load error
				loadState = 1;
				return;
			}
		}
		String tmp;
		// A null entity leaves response as it was before the request, and it is null on the first
		// load, which is treated as a load error; indexOf(...) <= 0 also rejects a body that starts
		// with the tag.
		if(response == null || response.indexOf("VSTLRESPONSE") <= 0)
		{
// Load error
			loadState = 1;
			return;
		}
		
		int count, idx;
				
		// Both lists are cleared and get their placeholder at index 0 before the result code is
		// checked, so a failed result still leaves a one-entry spinner showing the prompt.
		accountCodes.clear();
// Initialise placeholder spinner slot as default (code = "0")
		tmp = "0";
		idx = 0;
		accountCodes.add(idx++, tmp);
		accountNames.clear();
// Initialise placeholder spinner slot as default
		tmp = getResources().getString(StringIds.accountTypePrompt);
		idx = 0;
		accountNames.add(idx++, tmp);
																	
		tmp = parseTagValueChecked(response, "RESULTCODE");
		if(tmp.equals("0"))
		{
			tmp = parseTagValueChecked(response, "COUNT");
			// A non-numeric COUNT throws NumberFormatException, a RuntimeException that the thread
			// in onCreate turns into the general error; a COUNT of 0 or less adds nothing after
			// the placeholder.
			count = Integer.parseInt(tmp);

			// Get valid account codes and names from response
			idx = 1;
			// With COUNT 2 the loop reads ALPHACODE1 and ACCOUNTNAME1, then ALPHACODE2 and
			// ACCOUNTNAME2, into indices 1 and 2, leaving three entries in each list; the names
			// appear upper-case because the response was upper-cased.
			while(idx <= count)
			{
				tmp = parseTagValueChecked(response, "ALPHACODE" + idx);
				accountCodes.add(idx, tmp);
				tmp = parseTagValueChecked(response, "ACCOUNTNAME" + idx);
				accountNames.add(idx, tmp);
				idx++;
			}
		}
		else
		{
			statusMessage = parseTagValueChecked(response, "RESULTDESC");
			// onCreate sets messageView to statusMessage again after the wait, so this description
			// is shown either way.
			messageView.setText(statusMessage);
		}
// Loading finished
		loadState = 1;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		LayoutInflater mLocalInflater = LayoutInflater.from(this);
		View view = mLocalInflater.inflate(LayoutIds.openVirtualAccount, null);
		setContentView(view);

		ImageView closeView = null;
		ImageView exitView = null;
		Button applyButton = null;		
		Button confirmButton = null;
		Button clearButton = null;
		Spinner accountSpinner = null;
		EditText mobileField = null;
		EditText pinField = null;
		TextView pinLabel = null;
		TextView codeLabel = null;
		FrameLayout pinPanel = null;
		FrameLayout otpPanel = null;
		TableLayout accountTable = null;

		// The anonymous listeners below may only capture final locals, so each looked-up view is
		// copied into one of these.
		final EditText accessPinFieldRef;
		final TextView pinLabelRef;
		final FrameLayout pinPanelRef;
		final FrameLayout otpPanelRef;
		final EditText mobileFieldRef;
		final TextView codeLabelRef;
		final Spinner accountSpinnerRef;
		final TableLayout accountTableRef;
		
		final AlertDialog.Builder alertBuilder;

		statusMessage = "";
		
		accountSpinner = (Spinner)findViewById(ViewIds.accountTypeSpinner);
		
		messageView = (TextView)findViewById(ViewIds.messageText);

		// Loads the account types off the main thread; every failure sets loadState so the wait
		// below ends.
		Thread thread = new Thread(){
			@Override
// Connect to host and retrieve virtual savings account type information
			public void run() {
				try {
					loadAccountTypes();
// error				
				} catch (ClientProtocolException e) {
					// ClientProtocolException is an IOException, so it has to be caught before the
					// IOException clause to keep its own message.
					statusMessage = getResources().getString(StringIds.protocolError);
					loadState = 1;
// error				
				} catch (IOException e) {
					statusMessage = getResources().getString(StringIds.connectionError);
					loadState = 1;
				} catch (RuntimeException e) {
					statusMessage = getResources().getString(StringIds.generalError);
					loadState = 1;
				}
			}
		};
		thread.start();

// Wait for loading of account categories to complete	
		while(loadState < 1)
		{
		}
		// Runs only once loadState is 1, so statusMessage is then the empty string from above, the
		// server's RESULTDESC, or one of the three exception messages.
		messageView.setText(statusMessage);
// Account types
		spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, accountNames);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		accountSpinner.setAdapter(spinnerAdapter);		
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);

		pinPanel = (FrameLayout)findViewById(ViewIds.detailsPanel);
		otpPanel = (FrameLayout)findViewById(ViewIds.otpPanel);
		mobileField = (EditText)findViewById(ViewIds.mobileNumberInput);

		pinField = (EditText)findViewById(ViewIds.pinInput);

		pinLabel = (TextView)findViewById(ViewIds.schemeNameLabel);
		codeLabel = (TextView)findViewById(ViewIds.mobileNumberLabel);

		accountTable = (TableLayout)findViewById(ViewIds.otpTable);

		// Start state is details panel shown and OTP panel hidden; the clear button restores the
		// same state.
		pinPanel.setVisibility(FrameLayout.VISIBLE);
		otpPanel.setVisibility(FrameLayout.GONE);

		mobileField.setText(cellNo);


		// Cleared here so the first request built from this screen holds empty tags for anything
		// not yet set.
		schemeCode = "";
		schemeName = "";
		mobileNumber = "";
		emailPin = "";
		emailSent = "";
		smsSent = "";
		otpId = "";
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
		progressDialog.setTitle(StringIds.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(DrawableIds.progressIcon);
		// The dialog cannot be cancelled by the user; it goes away only when the confirm Handler
		// dismisses it.
		progressDialog.setCancelable(false);
		
		closeView = (ImageView)findViewById(ViewIds.exitImage);
		closeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
// Exit screen
				showExitDialog(openvirtualac.this);
			}
		});
		
		// The back image just finishes this screen, while the exit image above goes through
		// showExitDialog.
		exitView = (ImageView)findViewById(ViewIds.backImage);
		exitView.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v)
 			{
				finish();
			}
		});
		
		accountSpinnerRef = accountSpinner;
		mobileFieldRef = mobileField;
		accountTableRef = accountTable;
		
		pinPanelRef = pinPanel;
		otpPanelRef = otpPanel;
		codeLabelRef = codeLabel;
		pinLabelRef = pinLabel;
		accessPinFieldRef = pinField;

// initialise pop-up alert dialog
		alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(StringIds.dialogTitle);
		alertBuilder.setNeutralButton(StringIds.ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				return;
			}
		});
	
		applyButton = (Button)findViewById(ViewIds.submitButton);
		// The submit listener receives this screen and the final view copies, and reaches the
		// screen's fields through them, as GeneralPinThread does through its activity field.
		applyButton.setOnClickListener(new VirtualAccountSubmitListener(this, alertBuilder, accountSpinnerRef, mobileFieldRef,
				pinPanelRef, otpPanelRef, pinLabelRef, codeLabelRef, accessPinFieldRef, accountTableRef));

		confirmButton = (Button)findViewById(ViewIds.confirmButton);
		confirmButton.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View view)
			{
				// The network is checked before the PIN, so with no connection the PIN message is
				// never shown.
				if(!isNetworkAvailable(openvirtualac.this))
				{
// check there is a network connection
					alertBuilder.setMessage(StringIds.noNetworkMessage);
					alertBuilder.show();
				}
				else if(otpRequired && accessPinFieldRef.getText().toString().length() == 0)
				{
// check the PIN has been entered when one is required
					alertBuilder.setMessage(StringIds.enterPinMessage);
					alertBuilder.show();
					accessPinFieldRef.requestFocus();
					// The PIN is cleared on this path, and on the sending path below it is read
					// from the field again, so a request never reuses an old PIN.
					emailPin = "";
				}
				else
				{
					emailPin = accessPinFieldRef.getText().toString();
					
					// The progress dialog is shown before the worker starts, and each outcome in
					// the worker sends message 0 so the Handler can dismiss it.
					progressDialog.show();
					// Created on the UI thread inside onClick, so handleMessage runs there and
					// reads success and statusMessage as the worker left them; a failure reveals
					// the OTP panel with the message, a success hides both panels.
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							progressDialog.dismiss();
							if(!success)
							{
								accessPinFieldRef.setText("");
								pinPanelRef.setVisibility(FrameLayout.GONE);
								otpPanelRef.setVisibility(FrameLayout.VISIBLE);
								messageView.setText(statusMessage);
							}
							else
							{
// Account opened
								accessPinFieldRef.setText("");
								pinPanelRef.setVisibility(FrameLayout.GONE);
								otpPanelRef.setVisibility(FrameLayout.GONE);
								messageView.setText(statusMessage);
							}
						}
					};

					Thread thread = new Thread(){
						@Override
// Send open account request
						public void run() {
							try {
								statusMessage = "";
								success = false;
								
								// A new request, with a new UUID and hash, is built for every
								// confirm press.
								request = buildOpenAccountRequest();

// Checksum
								signature = sha512Hash(request);
								request = appendChecksum(request, signature);

								String url;

								url = "https://mobile.bank.example/MWWS/Accounts.asmx/OpenVirtualAccount"; 
// Connection timeouts
								HttpClient httpClient = createHttpClient();
								HttpParams params = httpClient.getParams();
								HttpConnectionParams.setConnectionTimeout(params, 120000);
								HttpConnectionParams.setSoTimeout(params, 120000);
								HttpEntityEnclosingRequestBase httpPost = new HttpPost(url);
								List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
								valuePairs.add(new BasicNameValuePair("strRequest", request));
								httpPost.setEntity(new UrlEncodedFormEntity(valuePairs, "UTF-8"));
								HttpEntity httpResponse = httpClient.execute(httpPost).getEntity();
								if(httpResponse != null)
								{
									response = EntityUtils.toString(httpResponse).toUpperCase();
									if(response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
									{
// HTML response: report a server error
										if(response.toUpperCase().startsWith("<!DOCTYPE"))
											statusMessage = getResources().getString(StringIds.htmlResponseError);
										else
											statusMessage = getResources().getString(StringIds.serverErrorPage);
										handler.sendEmptyMessage(0);
										return;
									}
								}							
								// Together with the HTML check above, getting past this test means
								// response holds the body of this request, not an earlier one.
								if(httpResponse == null)
								{
									statusMessage = getResources().getString(StringIds.generalError);
									handler.sendEmptyMessage(0);
									return;
								}
// Returned data is in XML format, so parse it for specific tags
								String strResultCode = parseTagValueChecked(response, "RESULTCODE");
//	Successful
								if (strResultCode.equals("0"))
								{
									// The success text is the accountOpenedMessage string followed
									// directly by the SCROLLID value, with no separator added
									// here.
									statusMessage = getResources().getString(StringIds.accountOpenedMessage)+parseTagValueChecked(response, "SCROLLID"); 
									success = true;
									handler.sendEmptyMessage(0);
									return;
								}
								else
								{
// get error description and display it
									success = false;
									statusMessage = parseTagValueChecked(response, "RESULTDESC");
									handler.sendEmptyMessage(0);
									return;
								}								
// error				
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								statusMessage = getResources().getString(StringIds.protocolError);
								handler.sendEmptyMessage(0);
// error				
							} catch (ConnectTimeoutException e) {
								e.printStackTrace();
								// Only a failed connect reaches this clause; a read timeout after
								// 120000 ms falls through to the general one below.
								statusMessage = getResources().getString(StringIds.connectionError);
								handler.sendEmptyMessage(0);
// error				
							} catch (Exception e) {
								e.printStackTrace();
								statusMessage = getResources().getString(StringIds.generalError);
								handler.sendEmptyMessage(0);
							}
						}
					};
					thread.start();
				}
			}
		});

		clearButton = (Button)findViewById(ViewIds.clearButton);
		clearButton.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View view)
			{
				// Clearing resets every request field, moves the spinner back to the placeholder
				// at position 0, puts cellNo back in the mobile field and restores the panels as
				// onCreate left them.
				schemeCode = "";
				schemeName = "";
				mobileNumber = "";
				emailPin = "";
				smsSent = "";
				emailSent = "";
				otpId = "";
				messageView.setText("");
				success = false;

				accountSpinnerRef.setSelection(0);
				mobileFieldRef.setText(cellNo);

				accessPinFieldRef.setText("");
				pinLabelRef.setText("");
				codeLabelRef.setText("");
				
				pinPanelRef.setVisibility(FrameLayout.VISIBLE);
				otpPanelRef.setVisibility(FrameLayout.GONE);
				
				accountSpinnerRef.requestFocus(0);
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// This and the lifecycle methods below only delegate to the superclass.
		super.onDestroy();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	    
	}
	
	// Make activity visible again without recreating it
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
