/*
 * Screen for sending money from one of the customer's accounts to a mobile number in two server
 * round trips. First comes a preview, built by buildPreviewRequest and sent by SendRequestThread;
 * then a confirm, built by buildConfirmRequest and sent by the confirm button's worker thread. The
 * activity's fields are the shared state: worker threads fill statusMessage, transactionSucceeded,
 * scrollId and the XML strings, then message a Handler that updates views on the UI thread. Two
 * check boxes choose the customer's own number or another one, which also switches the PROGID sent
 * in both requests. A contact picker can fill the phone field and an SMS receiver the OTP field.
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


import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;



/**
 * Transfer to M-Pesa Mobile Number from account
 */
public class transfertompesa extends BankActivity {

	/**
	 * Disabled and preset to the own number in own-phone mode; enabled and cleared in other-phone
	 * mode.
	 */
	EditText phoneField;
	private ImageView contactPickButton;
	Spinner accountSpinner;
	TableLayout tpinLayout;
	private CheckBox ownPhoneCheck;
	private CheckBox otherPhoneCheck;

	/**
	 * Worker threads write these request and response fields and the UI thread reads them after a
	 * handler message. requestXml holds the signed request of the latest call.
	 */
	String requestXml = "";
	String requestChecksum = "";
	/**
	 * Both send paths store this upper-cased.
	 */
	String responseXml = null;
	String statusMessage = null;
	Integer retryCount = 0;
	/**
	 * The confirm thread sets this true for result codes 0 and -1, and false otherwise.
	 */
	Boolean transactionSucceeded = false;
	String debitAccount = null;
	String mobileNumber = null;
	String amount = null;
	String narrative = null;
	String tpin = null;
	String emailPin = null;
	String emailSent = null;
	String smsSent = null;
	/**
	 * Filled from the preview response's SCROLLID and echoed as TSCROLLID in the confirm request.
	 */
	String scrollId = null;
	/**
	 * While true, the confirm button refuses an empty OTP field.
	 */
	Boolean otpRequired = false;
	ArrayAdapter spinnerAdapter;
	TextView statusText;
	ProgressDialog progressDialog;
	EditText otpField;
	/**
	 * Cancelled and nulled on back, on cancel, and after every confirm response that reaches a
	 * result code.
	 */
	CountDownTimer otpTimer;
	// SMS Receiver
	final BroadcastReceiver smsReceiver = new OtpSmsReceiver();
	/**
	 * Reads the SMS PDUs from the broadcast's pdus extra and joins their trimmed bodies. Once the
	 * text holds the one-time-password prompt, it fills otpField with four characters taken after
	 * the first colon.
	 */
	final class OtpSmsReceiver extends BroadcastReceiver {

		private String tag = OtpSmsReceiver.class.getSimpleName();

		public OtpSmsReceiver() {
		}

		public void onReceive(final Context context, final Intent intent) {

			final Bundle bundle = intent.getExtras();

			if (bundle != null) 
			{
				// Each PDU is one part of a message. Bodies are appended in order, so a prompt
				// split across parts is still found.
				Object[] pduObjs = (Object[]) bundle.get("pdus");
				int count = pduObjs.length;
				SmsMessage[] smsMsgs = new SmsMessage[count];
				String msg = "";

				for (int i = 0; i < count; i++) {
					smsMsgs[i] = SmsMessage.createFromPdu((byte[]) pduObjs[i]);
					smsMsgs[i].getOriginatingAddress();
					msg += smsMsgs[i].getMessageBody().toString().trim();
					// Checked after each appended part. The first match handles the OTP, and the
					// break stops reading further parts.
					if (msg.contains("Your One Time Password is:")&& msg.contains(":")) 
					{
						// Splitting on ':' makes token 1 the text after the first colon. For
						// example, "Your One Time Password is: 4821 valid" gives token 1 " 4821
						// valid", and substring(1, 5) later yields "4821".
						StringTokenizer tokenizer = new StringTokenizer(msg, ":");
						final ArrayList tokens = new ArrayList();

						while (tokenizer.hasMoreTokens())
						{
							tokens.add(tokenizer.nextToken());
						}   	

						// Only index 1 is acted on; with fewer than two tokens no dialog is shown
						// and the field stays unchanged.
						for (int idx = 0; idx < tokens.size(); idx++) 
						{
							if (idx==1) {

								// Populate your One Time Password from sms														
								progressDialog.setMessage(getResources().getString(ResourceIds2.otpReadingMessage));
								progressDialog.show();

								// This Handler posts to the thread running onReceive. The 2000 ms
								// delay keeps the reading message visible before the field is
								// filled and the dialog dismissed.
								final Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {
										String OneTimePassword = tokens.get(1).toString().substring(1, 5);
										otpField.setText(OneTimePassword);
										progressDialog.dismiss();
									};
								}, 2000);
							}
						}

						break;
					}

				}
			}
		}
	}

	public static ArrayList accountCodes = new ArrayList();
	public static ArrayList accountLabels = new ArrayList();
	public static ArrayList accountTypes = new ArrayList();
	/**
	 * Inserted verbatim after UNIQUEREQNO by both builders. It starts with the own-phone value
	 * 141, the other-phone check box sets 296, and the own-phone box sets 141 again.
	 */
	private  String progId="<PROGID>141</PROGID>";
	/**
	 * Builds the final request: PREVIEW 0, GENPIN 0, TPIN and EMAILPIN passed through
	 * xorEncodeBase64, and TSCROLLID from scrollId, so it depends on values left by a successful
	 * preview. Each call puts a fresh UUID in UNIQUEREQNO, so every rebuild gives a different
	 * request and checksum.
	 */
	private String buildConfirmRequest()
	{
		String xmlRequest = "<VSTLREQUEST><REQUESTTYPE>" +
				"TRANSFERMPESAB2CECLECTICS</REQUESTTYPE>" +
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+progId+"<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" +
				userAlphaCode +
				"</USERIDLOG><USERALPHACODE>" +
				userAlphaCode +	
				"</USERALPHACODE><CUSTID>" +
				customerId +
				"</CUSTID><EMAILID>"+emailId+"</EMAILID><CELLNO>"+cellNo+"</CELLNO>" +
				"<PROVIDER>"+provider+"</PROVIDER>" +
				"<BANKNAME></BANKNAME>" +
				"<TPIN>" +
				xorEncodeBase64(tpin) +
				"</TPIN><EMAILPIN>"+
				xorEncodeBase64(emailPin) +
				"</EMAILPIN>" +
				"<TSCROLLID>"+scrollId+"</TSCROLLID>" +
				"<USERTYPE>P</USERTYPE>" +
				"<PRIMUSER></PRIMUSER>" +
				"<CUSTBASETYPE>"+custBaseType+"</CUSTBASETYPE><TRNDATE>"+trnDate+"</TRNDATE>" +
				"<MODULETYPE>23</MODULETYPE>" +
				"<B2BTYPE>0</B2BTYPE>" +
				"<MNOCODE>1</MNOCODE>" +
				"<PREVIEW>0</PREVIEW>" +
				"<MPESACURR>RWF</MPESACURR>" +
				"<EMAILPWDREQUIRED>"+emailPwdRequired+"</EMAILPWDREQUIRED>" +
				"<SMSPWDREQ>"+smsPwdRequired+"</SMSPWDREQ>" +
				"<DRACNO>" +
	        debitAccount +
	        "</DRACNO>"+
			 "<MPESAMOBILENO>" +
	        mobileNumber +
	        "</MPESAMOBILENO>"+
			 "<AMOUNT>" +
	        amount +
	        "</AMOUNT>" +
			"<GENPIN>0</GENPIN>" +
			"<GENTRN>0</GENTRN>" +
			requestFooter +
			"</VSTLREQUEST>";
			
		return xmlRequest;
	}
	
	/**
	 * Same envelope as the confirm request, but with PREVIEW 1 and GENPIN 1, userAlphaCode in
	 * TPIN, and empty EMAILPIN and TSCROLLID. SendRequestThread, in the same package, calls it
	 * through the listener's transfer object.
	 */
	final String buildPreviewRequest()
	{
		String xmlRequest = "<VSTLREQUEST><REQUESTTYPE>" +
			"TRANSFERMPESAB2CECLECTICS</REQUESTTYPE>" +
			"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+progId+"<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" +
			"<APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" +
			userAlphaCode +
			"</USERIDLOG><USERALPHACODE>" +
			userAlphaCode +	
			"</USERALPHACODE><CUSTID>" +
			customerId +
			"</CUSTID><EMAILID>"+emailId+"</EMAILID><CELLNO>"+cellNo+"</CELLNO>" +
			"<PROVIDER>"+provider+"</PROVIDER>" +
			"<BANKNAME></BANKNAME>" +
			"<TPIN>" +
			userAlphaCode +
			"</TPIN><EMAILPIN>"+
			"" +
			"</EMAILPIN>" +
			"<TSCROLLID></TSCROLLID>" +
			"<USERTYPE>P</USERTYPE>" +
			"<PRIMUSER></PRIMUSER>" +
			"<CUSTBASETYPE>"+custBaseType+"</CUSTBASETYPE><TRNDATE>"+trnDate+"</TRNDATE>" +
			"<MODULETYPE>23</MODULETYPE>" +
			"<MPESACURR>RWF</MPESACURR>" +
			"<B2BTYPE>0</B2BTYPE>" +
			"<EMAILPWDREQUIRED>"+emailPwdRequired+"</EMAILPWDREQUIRED>" +
			"<SMSPWDREQ>"+smsPwdRequired+"</SMSPWDREQ>" +
			"<DRACNO>" +
	        debitAccount +
	        "</DRACNO>"+
			 "<MPESAMOBILENO>" +
	        mobileNumber +
	        "</MPESAMOBILENO>"+
			"<MNOCODE>1</MNOCODE>" +
			 "<AMOUNT>" +
	        amount +
	        "</AMOUNT>" +
			"<GENPIN>1</GENPIN>" +
			"<GENTRN>0</GENTRN>" +
			"<PREVIEW>1</PREVIEW>" +
			requestFooter +
			"</VSTLREQUEST>";
		return xmlRequest;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// check response status
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one the contact-pick button uses, so only that result is handled.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				//get contact data
				Uri contactData = data.getData();
				//get cursor on contact
				Cursor c =  getContentResolver().query(contactData, null, null, null, null);
				//if contact has data, use the first row
				if (c.getCount() > 0 && c.moveToNext())
				{
					// Only the first contact row is read; its _ID selects that contact's phone
					// rows below.
					String contactID = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
					String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					Log.e("Names",name);

					// HAS_PHONE_NUMBER is read as a string and parsed. A value of 0 skips the
					// phone lookup and leaves phoneField as it was.
					if (Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) 
					{
						Cursor pCursor = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
								null, 
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+contactID, 
								null, 
								null);
						// Each phone row overwrites phoneField, so for a contact with several
						// numbers the last row returned is kept.
						while (pCursor.moveToNext()) 
						{
							String phone = pCursor.getString(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							Log.e("Number",phone);
							phoneField.setText(phone);
						}
						pCursor.close();
					}  

				}
				// Reached on every RESULT_OK path, whether or not a row was found.
				c.close();
			}

		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// Window features must be requested before setContentView, which is why the content view
		// is set only after this.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(LayoutIds.transferToMpesa, null);
		
		setContentView(contentView);
		
		//initialise instance variables
		statusMessage = "";
		statusText = (TextView) findViewById(ResourceIds.statusText);
		// The account lists are emptied each time the screen is created, and the prompt string is
		// placed at index 0 of accountNameList.
		accountIdList.clear();
		accountNameList.clear();
		accountTypeList.clear();
	     accountNameList.add(0, getResources().getString(ResourceIds2.accountListPrompt));
		contactPickButton=(ImageView)findViewById(ResourceIds.contactPickButton);
		//bind account spinner to account array list
		accountSpinner = (Spinner) findViewById(ResourceIds.accountSpinner);
		
		
		// The spinner lists operativeAccounts, not the lists cleared above.
		spinnerAdapter = new ArrayAdapter(
				this,
				android.R.layout.simple_spinner_item, operativeAccounts);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(spinnerAdapter);
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);
		ownPhoneCheck=(CheckBox)findViewById(ResourceIds.ownPhoneCheck);
		otherPhoneCheck=(CheckBox)findViewById(ResourceIds.otherPhoneCheck);
		tpinLayout = (TableLayout) findViewById(ResourceIds.tpinLayout);
		
		final FrameLayout entryLayout = (FrameLayout) findViewById(ResourceIds.entryLayout);
		final FrameLayout confirmLayout = (FrameLayout) findViewById(ResourceIds.confirmLayout);
	
		phoneField = (EditText) findViewById(ResourceIds.phoneField);
		final EditText amountField = (EditText) findViewById(ResourceIds.amountField);
		final EditText narrativeField = (EditText) findViewById(ResourceIds.narrativeField);
		final EditText tpinField = (EditText) findViewById(ResourceIds.tpinField);
		otpField = (EditText)findViewById(ResourceIds.otpField);
		
		final TextView accountView = (TextView) findViewById(ResourceIds.accountView);
		final TextView mobileView = (TextView) findViewById(ResourceIds.mobileView);
		final TextView amountView = (TextView) findViewById(ResourceIds.amountView);
		final TextView narrativeView = (TextView) findViewById(ResourceIds.narrativeView);
		final TableLayout otpLayout = (TableLayout) findViewById(ResourceIds.otpLayout);

		//default to the customer's own phone number
			phoneField.setText(BankActivity.mobileNumber);
			// The screen opens in own-phone mode, with BankActivity.mobileNumber preset and
			// locked.
			phoneField.setEnabled(false);
		

		// Only the entry form is visible at start.
		entryLayout.setVisibility(View.VISIBLE);
		confirmLayout.setVisibility(View.GONE);

		// Empty strings rather than null, so the request builders never insert the text "null" for
		// these before input is collected.
		debitAccount = "";
		mobileNumber = "";
		amount = "";
		narrative = "";
		tpin = "";
		emailPin = "";
		emailSent = "";
		smsSent = "";
		scrollId = "";


		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		// Not cancelable, so the dialog stays up until code dismisses it; on the confirm path,
		// confirmHandler does that.
		progressDialog.setCancelable(false);

		//listen for home button selection
		ImageView btnHome = (ImageView) findViewById(ResourceIds.homeButton);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{	

				showExitDialog(transfertompesa.this);
			}
		});

		//listen for back button selection
		ImageView btnBack = (ImageView) findViewById(ResourceIds.backButton);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{	
				// Stops a running OTP countdown before the activity finishes.
				if (otpTimer != null) {
					otpTimer.cancel();
					otpTimer = null;
				}

				finish();
			}
		});

		//
		//create alert dialog for dismissing status dialogs
		//
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(ResourceIds2.dialogTitle);
		
		alertBuilder.setNeutralButton(ResourceIds2.dismissLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				dialog.dismiss();
			}
		});
		// Only the checked event is handled, and checking either box unchecks the other.
		ownPhoneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					phoneField.setText("");
					// Restores the own number, locks the field, hides the contact picker and sets
					// progId back to 141.
					phoneField.setText(BankActivity.mobileNumber);
					phoneField.setEnabled(false);
					contactPickButton.setVisibility(View.GONE);
					otherPhoneCheck.setChecked(false);
					 progId="<PROGID>141</PROGID>";
					
					
				}
				
			}
		});
		
		
		// Clears and unlocks the phone field, shows the contact picker and switches progId to 296
		// for both later requests.
		otherPhoneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					phoneField.setText("");
					phoneField.setEnabled(true);
					ownPhoneCheck.setChecked(false);
					contactPickButton.setVisibility(View.VISIBLE);
					progId="<PROGID>296</PROGID>";
					
				}
				
			}
		});
		
		contactPickButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
				// Request code 1 matches the check in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});

		//
		//listen for submit button selection
		//


		//Click listener for Submit Button
		// * Step 1. Collect Input Data and Validate
		// * Step 2. Preview Transaction
		// * Step 3. Confirm Transaction
		//
		final Button submitButton = (Button) findViewById(ResourceIds.submitButton);
		// The listener gets this activity, the alert builder, and the views of both the entry and
		// confirm layouts.
		TransferToMpesaSubmitClickListener submitListener = new TransferToMpesaSubmitClickListener(
				this, alertBuilder, amountField, narrativeField,
				entryLayout, confirmLayout, accountView, mobileView,
				amountView, narrativeView, tpinField, otpLayout);
		submitButton.setOnClickListener(submitListener);

		//
		//listen for confirm button selection
		//
		final Button confirmButton = (Button) findViewById(ResourceIds.confirmButton);
		confirmButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{	
				
				//
				// validate
				//
		        if (!isNetworkAvailable(transfertompesa.this))
		        {			
		        	// Validation stops at the first failure, in this order: network, then TPIN
		        	// when its row is visible, then OTP when otpRequired is set.
		        	alertBuilder.setMessage(ResourceIds2.noNetworkMessage);
				alertBuilder.show();
								return;
		        }
				
				if (tpinLayout.getVisibility() == View.VISIBLE && tpinField.getText().toString().length() == 0) 
				{
					alertBuilder.setMessage(ResourceIds2.enterTpinMessage);
					alertBuilder.show();
					tpinField.requestFocus();
					tpin = "";
					return;
				}
				
				if (otpRequired && otpField.getText().toString().length() == 0) 
				{
					alertBuilder.setMessage(ResourceIds2.enterOtpMessage);
					alertBuilder.show();
					otpField.requestFocus();
					emailPin = "";
					return;
				}

				// Read only after validation passes; buildConfirmRequest uses these values on the
				// worker thread.
				tpin = tpinField.getText().toString();
				emailPin = otpField.getText().toString();

				//
				//display progress dialog
				//
				progressDialog.show();

				//
				//anonymous implementation of a handler for processing post confirm requests
				//
				final Handler confirmHandler = new Handler() {
					// Runs on the UI thread, because the handler is created inside onClick. It
					// dismisses the progress dialog and shows statusMessage; on success both
					// layouts are hidden, leaving only the status text.
					public void handleMessage(Message msg) {
						progressDialog.dismiss();

						if (transactionSucceeded) 
						{
							otpField.setText("");

							entryLayout.setVisibility(View.GONE);
						    confirmLayout.setVisibility(View.GONE);

							statusText.setText(statusMessage);
						} 
						else 
						{
							otpField.setText("");
							statusText.setText(statusMessage);
							
						}
					}
				};

				//
				// thread for sending conf requests to remote service
				//
				Thread btnConfirmThread = new Thread() 
				{
					public void run() {
						try 
						{
							// Reset before building, so an earlier confirm's outcome is not shown
							// if this attempt fails early.
							statusMessage = "";
							transactionSucceeded = false;
							//
							//build request
							//
							requestXml = buildConfirmRequest();
							//
							//get checksum
							//
							requestChecksum = sha512Hash(requestXml);
							//
							//append to request
							//
							requestXml = appendChecksum(requestXml, requestChecksum);
							//
							//send request
							// create HTTP client
							//
							HttpClient httpClient = createHttpClient();

							//
							//set timeouts to 2 minutes
							//
							HttpParams httpParameters = httpClient.getParams();
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, 120000);
							HttpConnectionParams.setSoTimeout(httpParameters, 120000);

							HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MWWS/USSDService.asmx/TransferMPesaB2CEclectics");

							//add name value pairs
							List nameValuePairs = new ArrayList();
							nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
							httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

							//
							// get response
							//

							HttpEntity httpResponseEntity = httpClient
									.execute(httpPost).getEntity();
							//
							//get response string to XML
							//
							if (httpResponseEntity != null) {
								responseXml = EntityUtils.toString(
										httpResponseEntity).toUpperCase();
								// As in the preview thread, an HTML page instead of XML is
								// reported as htmlResponseError or serverErrorPage, and the run
								// ends.
								if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
									if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
										statusMessage = getResources().getString(ResourceIds2.htmlResponseError);
									} else {
										statusMessage = getResources().getString(ResourceIds2.serverErrorPage);
									}

									confirmHandler.sendEmptyMessage(0);

									return;
								}
							}

							// Because responseXml was upper-cased, escaped markup arrives as &LT;,
							// &GT; and &AMP;. These are turned back into characters so the nested
							// VSTLRESPONSE and VSTLCHECKSUM elements can be extracted.
							String modifiedResp = replaceText(responseXml, "&LT;", "<");
							modifiedResp = replaceText(modifiedResp, "&GT;", ">");
							modifiedResp = replaceText(modifiedResp, "&AMP;", "&");
							//
							//get checksum
							//
							String vstlResponse = extractXmlTag(modifiedResp, "VSTLRESPONSE");
							// The inner text is wrapped in its own tags again. The SHA-512 hash of
							// that exact string is compared, ignoring case, with the received
							// checksum.
							vstlResponse = "<VSTLRESPONSE>"+vstlResponse+"</VSTLRESPONSE>";

							String calculatedChecksum = sha512Hash(vstlResponse);

							// The comparison runs only when VSTLCHECKSUM occurs after the first
							// character of the response. A mismatch ends the run with
							// requestFailed.
							if(responseXml.indexOf("VSTLCHECKSUM") > 0) {
								String receivedChecksum = extractXmlTag(modifiedResp, "VSTLCHECKSUM");
								if (!receivedChecksum.trim().equalsIgnoreCase(calculatedChecksum)) {
									statusMessage = getResources().getString(ResourceIds2.requestFailed);
									confirmHandler.sendEmptyMessage(0);
									return;
								}
							}

							//
							//check result
							//
							if (parseTagValueChecked(responseXml,
									"RESULTCODE").equals("0")) {
								// Every parsed result code cancels the OTP countdown. Code 0
								// builds a success message that includes REFERENCENO.
								if (otpTimer != null) {
									otpTimer.cancel();
									otpTimer = null;
								}
								

								statusMessage = "Transaction Saved Successfully Reference Number -  " + parseTagValueChecked(responseXml, "REFERENCENO");
								transactionSucceeded = true;
								confirmHandler.sendEmptyMessage(0);
							
								
								return;
							} 
							else if ( parseTagValueChecked(responseXml,
									"RESULTCODE").equals("-1"))
							{
								// Code -1 is also marked as success, with the server's RESULTDESC
								// as the message.
								if (otpTimer != null) {
									otpTimer.cancel();
									otpTimer = null;
								}
								statusMessage = parseTagValueChecked(responseXml, "RESULTDESC");
								transactionSucceeded = true;
								confirmHandler.sendEmptyMessage(0);
								
								return;
							} else {
								if (otpTimer != null) {
									otpTimer.cancel();
									otpTimer = null;
								}
								// Any other code is a failure that shows RESULTDESC.
								transactionSucceeded = false;
								statusMessage = parseTagValueChecked(responseXml, "RESULTDESC");
								confirmHandler.sendEmptyMessage(0);

								return;
							}

						} catch (ClientProtocolException cpe) {
							// Same exception mapping as the preview thread. Each catch still posts
							// to confirmHandler, so the progress dialog is dismissed.
							cpe.printStackTrace();
							statusMessage = getResources().getString(ResourceIds2.protocolError);
							confirmHandler.sendEmptyMessage(0);
						} catch (ConnectTimeoutException ne) {
							ne.printStackTrace();
							statusMessage = getResources().getString(ResourceIds2.networkError);
							confirmHandler.sendEmptyMessage(0);
						} catch (Exception ex) {
							ex.printStackTrace();
							statusMessage = getResources().getString(ResourceIds2.requestFailed);
							confirmHandler.sendEmptyMessage(0);
						}

					}
				};
				// After this, the UI is touched again only through confirmHandler.
				btnConfirmThread.start();
			}
		});

		//cancel button
		final Button cancelButton = (Button) findViewById(ResourceIds.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{	
				// Clears every transaction field and the status text, stops the OTP countdown and
				// shows the entry form again.
				debitAccount = "";
				mobileNumber = "";
				amount = "";
				narrative = "";
				tpin = "";
				emailPin = "";
				smsSent = "";
				emailSent = "";
				scrollId = "";
				statusText.setText("");
				transactionSucceeded = false;

				if (otpTimer != null) {
					otpTimer.cancel();
					otpTimer = null;
				}

				accountSpinner.setSelection(0);
				// Keeps the current mode: an enabled field (other phone) is emptied, and a
				// disabled one (own phone) gets the own number back.
				phoneField.setText(phoneField.isEnabled() ? "" : BankActivity.mobileNumber);
				amountField.setText("");
				narrativeField.setText("");
				otpField.setText("");
				
				accountView.setText("");
				mobileView.setText("");
				amountView.setText("");
				narrativeView.setText("");
				entryLayout.setVisibility(View.VISIBLE);
				confirmLayout.setVisibility(View.GONE);

				accountSpinner.requestFocus(0);
			}
		});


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
	public void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
	}

}
