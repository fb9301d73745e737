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
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;




/**
 * Transfers cash from a bank account to an M-Pesa mobile number.
 * The MNO providers are loaded first; the transfer is then previewed (which may send an OTP)
 * and finally confirmed with the TPIN and, when required, the OTP.
 */

public class transfercashtompesa extends BankActivity {

	ProgressDialog progressDialog;                                                         // progress dialog

	// Bank connection variables
	String requestXml = "";                                                                   // request xml
	String checksum = ""; 
	ArrayAdapter mnoAdapter;                                                                  // adapter for mno providers
	ArrayAdapter accountAdapter;                                                              // adapter for source accounts
	public static ArrayList mnoCodes = new ArrayList();                                       // mno codes
	public static ArrayList mnoNames = new ArrayList();                                       // mno names
	public static ArrayList currencies = new ArrayList();                                     // currencies
	String responseBody = null;                                                               // response data string
	String statusMessage = null;
	volatile Integer loadedFlag = 0;                                                                   // load status
	Boolean success = false;                                                                  // status of transfer

    TextView messageView;

	String mnoName = null;
	String mnoCode = null;
	String currency = null;
	String dracNo = null;
	String mpesaMobileNo = null;
	String amount = null;
	String reference = null;
	String tpin = null;
    String emailPin = null;
	String emailSent = null;
    String smsSent = null;
	String scrollId = null;


	Boolean otpRequired = false;
 	
	@Override
	public void onCreate(Bundle savedInstanceState) {// called when the activity is initally created
		
		super.onCreate(savedInstanceState);
		setContentView(LayoutInflater.from(getParent()).inflate(LayoutIds.transferToMpesa, null));

		statusMessage = "";

		messageView = (TextView) findViewById(ResourceIds.messageText);
		// load mno providers
		Thread getMnoProviders = new Thread() {// create a thread
		public void run() {// the run method of the thread
			try {
				 loadMnoProviders();// call method to load mno providers
			} catch (ClientProtocolException e) {
				statusMessage = getResources().getString(ResourceIds2.connectionError);
				loadedFlag = 1;
			} catch (IOException e) {
				statusMessage = getResources().getString(ResourceIds2.connectionError);
				loadedFlag = 1;
			} catch (RuntimeException e) {
				statusMessage = getResources().getString(ResourceIds2.connectionError);
				loadedFlag = 1;
			}
		}
		};
		getMnoProviders.start();// spawn the thread

		while(loadedFlag.intValue() < 1){
			// ++ wait until the providers are loaded ++
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			messageView.setText(statusMessage);
		}

		Spinner mnoBankSpinner = (Spinner) findViewById(ResourceIds.mnoSpinner);// find and store spinner
		mnoAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, mnoNames);// create adapter for iterable mno/bank names
		mnoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// set dropdown view
		mnoBankSpinner.setAdapter(mnoAdapter);// attach adapter to spinner
		mnoBankSpinner.setClickable(true);// set spinner to clickable
		mnoBankSpinner.requestFocus(0);// request focus on mno/bank provider spinner
		
		/////////////////////////////////////////
		// Source account
		/////////////////////////////////////////

		Spinner accountSpinner = (Spinner) findViewById(ResourceIds.accountSpinner);// find and store spinner
		accountAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, operativeAccounts);// create adapter for iterable items
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// set dropdown view
		accountSpinner.setAdapter(accountAdapter);// attach adapter to spinner
		accountSpinner.setClickable(true);// set spinner to clickable
		accountSpinner.requestFocus(0);// request focus on account spinner

		/////////////////////////////////////////////////////
		// Tpin and otp ids
		/////////////////////////////////////////////////////
		final FrameLayout formLayout = (FrameLayout) findViewById(ResourceIds.transferForm);// finds the layout frame for Pesa Transfer main form
		final FrameLayout otpLayout = (FrameLayout) findViewById(ResourceIds.confirmForm);// finds the layout frame for tpin/otp form
		// main form fields
		final EditText mobileField = (EditText) findViewById(ResourceIds.mobileInput);
		final EditText amountField = (EditText) findViewById(ResourceIds.amountInput);
		final EditText referenceField = (EditText) findViewById(ResourceIds.referenceInput);
		// otp section fields
		final EditText tpinField = (EditText) findViewById(ResourceIds.tpinInput);
		final EditText emailPinField = (EditText) findViewById(ResourceIds.emailPinInput);
		// retrieved values fields
		final TextView mnoView = (TextView) findViewById(ResourceIds.mnoLabel);// finds and stores textview for the mno name
		final TextView dracView = (TextView) findViewById(ResourceIds.accountLabel);// finds and stores textview for bank account
		final TextView mobileView = (TextView) findViewById(ResourceIds.mobileLabel);// finds and stores textview for mpesa mobile no
		final TextView amountView = (TextView) findViewById(ResourceIds.amountLabel);// finds and stores textview for the amount
		final TextView referenceView = (TextView) findViewById(ResourceIds.referenceLabel);// finds and stores textview for the reference
		final TableLayout otpTable = (TableLayout) findViewById(ResourceIds.otpTable); // finds the layout for the otp row

		final Spinner mnoBankSpinner0 = mnoBankSpinner;

		formLayout.setVisibility(View.VISIBLE);// set main transfer form to be visible
		otpLayout.setVisibility(View.GONE);// set tpin/otp to be invisible

		
		mnoName = "";
		mnoCode = "";
		currency = "";
		dracNo = "";
		mpesaMobileNo = "";
		amount = "";
		reference = "";
		tpin = "";
        emailPin = "";
		emailSent = "";
        smsSent = "";
		scrollId = "";

		progressDialog = new ProgressDialog(this.getParent());// progress dialog for bank loading processes
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		progressDialog.setCancelable(false);

							
		ImageView logoutBtn = (ImageView) this.findViewById(ResourceIds.logoutImage); 
		logoutBtn.setOnClickListener(new View.OnClickListener()  { // log out by killing the process after a short delay
			public void onClick(View v){
				Toast.makeText(transfercashtompesa.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				Thread timer = new Thread() { // setup a timer
					public void run() {
						try {
							int logoutTimer = 0;// initialize logout timer
							while(logoutTimer < 200) { // wait 200 ms in steps of 50 ms
								sleep(50);// sleep the thread for 1/20 seconds
								logoutTimer = logoutTimer + 50;// advance the timer by 50 ms
							}
						} catch(InterruptedException e) {
		        
						} finally {
							// after the timeout, kill the process
							android.os.Process.killProcess(android.os.Process.myPid());
						}
				    }
				};
				timer.start();// spawn the timer thread 
			}
		});

		ImageView cancelBtn = (ImageView) this.findViewById(ResourceIds.backImage); 
		cancelBtn.setOnClickListener(new View.OnClickListener() {  // listen for clicks and return to the calling activity
			public void onClick(View v){
				// ++ go back to the source ++
				((ListViewGroup1) getParent()).onBackPressed();// on pressing the cancel button, call the onBackPressed method
			}
		});


		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.getParent());// initialize the alert builder
		alertBuilder.setTitle(ResourceIds2.dialogTitle);
		alertBuilder.setNeutralButton(ResourceIds2.dismissLabel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
				int which) {
					dialog.dismiss();
				}
			}
		);


		//
		// preview listener
		//
		Button sendButton = (Button) findViewById(ResourceIds.sendButton);// find and store button
		sendButton.setOnClickListener(new CashToMpesaTransferClickListener(
			this, 
			alertBuilder, 

			mnoBankSpinner0,
			accountSpinner,
			mobileField,
			amountField,
			referenceField,

			formLayout, 
			otpLayout, 

			mnoView, 
			dracView, 
			mobileView, 
			amountView, 
			referenceView,

			tpinField,          // tpin textfield
			emailPinField,          // otp textfield
			otpTable   // otp table
		));

		//
		// confirm transfer listener
		//
		Button loginBtn = (Button) this.findViewById(ResourceIds.confirmButton);// find the confirm button
		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if(!isNetworkAvailable(getParent())) {// check network availability
					alertBuilder.setMessage(ResourceIds2.networkUnavailable);// prompt for service availability
					alertBuilder.show();// display alert
				}
				else {
					if(tpinField.getText().toString().length() == 0) {// checks to see that tpin is not empty
						alertBuilder.setMessage(ResourceIds2.tpinRequired);// prompt to enter tpin
						alertBuilder.show();// display alert
						tpinField.requestFocus();// set focus to tpin textfield
						tpin = "";// reset tpin to ""
					}
					else if(otpRequired && 
						emailPinField.getText().toString().length() == 0) {// checks to see that otp is not empty
						alertBuilder.setMessage(ResourceIds2.emailPinRequired);// prompt for otp entry
						alertBuilder.show();// display alert
						emailPinField.requestFocus();// set focus to otp textfield
						emailPin = "";// reset otp to ""
					}
					else {
						tpin = tpinField.getText().toString();
						emailPin = emailPinField.getText().toString();
						progressDialog.show();

						final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							progressDialog.dismiss();
					
							if(success == false) {
								tpinField.setText("");
								emailPinField.setText("");							
								formLayout.setVisibility(View.GONE);
								otpLayout.setVisibility(View.VISIBLE);
								messageView.setText(statusMessage);
							}
							else {
								// clear data fields
								tpinField.setText("");
								emailPinField.setText("");
								formLayout.setVisibility(View.GONE);
								otpLayout.setVisibility(View.GONE);
								messageView.setText(statusMessage);
							}												
						}
						};

						Thread transferThread = new Thread() {// create a thread
							 public void run() {// the run method of the thread
								try {
									statusMessage = "";
									success = false;
																				
									requestXml = buildTransferRequest();
									checksum = sha512Hash(requestXml);
									requestXml = appendChecksum(requestXml, checksum);												
									// sign the request with its checksum before sending
																	
									HttpClient httpClient = createHttpClient();
									HttpParams httpParams = httpClient.getParams();
									HttpConnectionParams.setConnectionTimeout(httpParams, 120000);// 120 seconds connection timeout
									HttpConnectionParams.setSoTimeout(httpParams, 120000);

									HttpEntityEnclosingRequestBase request = new HttpPost("https://apps.mobilebank.example/MWWS/USSDService.asmx/TransferMPesaB2C"); 
									List postParameters = new ArrayList();// list for post parameters
									postParameters.add(new BasicNameValuePair("strRequest", requestXml));
									UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");//form the url entity
									request.setEntity(formEntity);
									HttpEntity httpEntity = httpClient.execute(request).getEntity();// the response
									if(httpEntity != null) {// not null
										responseBody = EntityUtils.toString(httpEntity).toUpperCase();// get the response string;
												
										if(responseBody.toUpperCase().startsWith("<!DOCTYPE") 
											|| responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {// error page									
											if(responseBody.toUpperCase().startsWith("<!DOCTYPE")) {// doctype page
												statusMessage = getResources().getString(ResourceIds2.doctypeError);
											}
											else {// html error page
												statusMessage = getResources().getString(ResourceIds2.htmlError);
											}

											handler.sendEmptyMessage(0);// send message to handler	 									
											return;// return to activity
										}
									}

									String unescapedBody = replaceText(responseBody, "&LT;", "<");// replace all occurences of &LT; with <
									unescapedBody = replaceText(unescapedBody, "&GT;", ">");// replace all occurences of &GT; with >
									unescapedBody = replaceText(unescapedBody, "&AMP;", "&");// replace all occurences of &AMP; with &

									String checksumString = extractXmlTag(unescapedBody, "VSTLRESPONSE");
									String localChecksum = sha512Hash("<VSTLRESPONSE>" + checksumString + "</VSTLRESPONSE>");
									String resultCode;
									String serverChecksum;

									if(responseBody.indexOf("VSTLCHECKSUM") > 0) {// valid response
										serverChecksum = extractXmlTag(unescapedBody,"VSTLCHECKSUM");
									}
									else {// invalid response
										serverChecksum = "0";
									}

									if(!localChecksum.equalsIgnoreCase(serverChecksum)) {// check for requisite response
										statusMessage = getResources().getString(ResourceIds2.checksumMismatch);
										handler.sendEmptyMessage(0);// send
										return;// return to activity
									}

									resultCode = parseTagValueChecked(responseBody, "RESULTCODE");

									if(resultCode.equals("0")) {// response
										statusMessage = getResources().getString(ResourceIds2.transferSuccess) + 
												parseTagValueChecked(responseBody, "SCROLLID");										
										success = true;
										handler.sendEmptyMessage(0);// send
									}
									else {
										// ++ Misc error ++
										success = false;
										statusMessage = parseTagValueChecked(responseBody, "RESULTDESC");// extract result desc
										handler.sendEmptyMessage(0);// send
									}
								}
								catch(ClientProtocolException e) {
									e.printStackTrace();
									statusMessage = getResources().getString(ResourceIds2.protocolError);
									handler.sendEmptyMessage(0);// send
								}
								catch(ConnectTimeoutException e) {
									e.printStackTrace();
									statusMessage = getResources().getString(ResourceIds2.connectionError);
									handler.sendEmptyMessage(0);// send
								}									
								catch(Exception e) {
									e.printStackTrace();
									statusMessage = getResources().getString(ResourceIds2.generalError);
									handler.sendEmptyMessage(0);// send
								}
							}
						};
						transferThread.start();// spawn the thread
					}
				}
			}
		});

		Button refreshBtn = (Button) this.findViewById(ResourceIds.resetButton);// find the reset button
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// populate transfer form with 'original' values
				mnoName = "";
				mnoCode = "";
				currency = "";
				dracNo = "";
				mpesaMobileNo = "";
				amount = "";
				reference = "";
				tpin = "";
				emailPin = "";
		        smsSent = "";
				emailSent = "";
				scrollId = "";									
				messageView.setText("");
				success = false;

				mnoBankSpinner0.setSelection(0);// set spinner to first item
				accountSpinner.setSelection(0);// set spinner to first item

				mobileField.setText("");// set mobile no to ""
				amountField.setText("");// set amount to ""
				referenceField.setText("");// set reference to ""
				tpinField.setText("");// set tpin to ""
				emailPinField.setText("");// set otp to ""

				mnoView.setText("");
				dracView.setText("");// set drac no to ""
				mobileView.setText("");
				amountView.setText("");// set amount to ""
				referenceView.setText("");// set reference to ""

				formLayout.setVisibility(View.VISIBLE);// set main form to visible
				otpLayout.setVisibility(View.GONE);// set tpin/otp to be invisible
									
				mnoBankSpinner0.requestFocus(0);// requeset focus on mno/bank spinner
			}
		});
	}
	
	private void loadMnoProviders() throws IOException {
		int count;
					
		requestXml = "<VSTLREQUEST>" +
							 "<REQUESTTYPE>" + "MNOPROVIDERS" + "</REQUESTTYPE>" +
							 "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
							 "<PROGID>" + "141" + "</PROGID>" +
							 "<CHANNEL>" + "MB" + "</CHANNEL>" +
							 "<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>" +
							 "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>" +
							 "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
							 requestFooter +
							 "</VSTLREQUEST>"; 

		checksum = sha512Hash(requestXml);

		requestXml = appendChecksum(requestXml, checksum);// append checksum

		HttpClient httpClient = createHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 120000);// 120 seconds connection and data transfer timeout
		HttpConnectionParams.setSoTimeout(httpParams, 120000);
			
		HttpEntityEnclosingRequestBase request = new HttpPost("https://apps.mobilebank.example/MWWS/Accounts.asmx/GetMNOProviderList"); 
		List postParameters = new ArrayList();// list for post parameters
		postParameters.add(new BasicNameValuePair("strRequest", requestXml));

		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");// form the url entity			
		request.setEntity(formEntity);
		HttpEntity httpEntity = httpClient.execute(request).getEntity();// the response
		if(httpEntity != null) {// not null
			responseBody = EntityUtils.toString(httpEntity).toUpperCase();// get the response string;									
			if(responseBody.toUpperCase().startsWith("<!DOCTYPE") 
				|| responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
				// ++ error ++
				loadedFlag = 1;
				return;
			}
		}

		if(responseBody.indexOf("VSTLRESPONSE") <= 0) {
			loadedFlag = 1;
			return;// one or more errors possible
		}
				
		mnoCodes.clear();// empty the mno code list
		mnoCodes.add(0, "0");// set the 0 position to 0	  	 
		mnoNames.clear();
		mnoNames.add(0, getResources().getString(ResourceIds2.mnoPrompt));// set the 0 position to the prompt entry
		currencies.clear();
		currencies.add(0, "0");// set the 0 position to 0
				
		if(parseTagValueChecked(responseBody, "RESULTCODE").equals("0")) {
			count = Integer.parseInt(parseTagValueChecked(responseBody, "COUNT"));
			for(int i = 1; i <= count; i++) {
				mnoCodes.add(i, parseTagValueChecked(responseBody, "MNOCODE"+i));
				mnoNames.add(i, parseTagValueChecked(responseBody, "MNONAME"+i));
				currencies.add(i, parseTagValueChecked(responseBody, "CURRENCY"+i));
			}
		}
		else {
			// ++ error msg ++
			statusMessage = parseTagValueChecked(responseBody, "RESULTDESC");
			messageView.setText(statusMessage);	
		}
		loadedFlag = 1;
	}
	
	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		return;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		return;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		return;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		return;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		return;
	}
	
	private String buildTransferRequest() {
		return "<VSTLREQUEST>" +
			 "<REQUESTTYPE>" + "TRANSFERMPESAB2C" + "</REQUESTTYPE>" +
			 "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
			 "<PROGID>" + "141" + "</PROGID>" +
			 "<CHANNEL>" + "MB" + "</CHANNEL>" +
			 "<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>" +
			 "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>" +
			 "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
			 "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
			 "<CUSTID>" + customerId + "</CUSTID>" +
			 "<EMAILID>" + emailId + "</EMAILID>" +
			 "<CELLNO>" + cellNo + "</CELLNO>" +
			 "<PROVIDER>" + provider + "</PROVIDER>" +
			 "<BANKNAME>" + "" + "</BANKNAME>" +
			 "<TPIN>" + xorEncodeBase64(tpin) + "</TPIN>" +
			 "<EMAILPIN>" + xorEncodeBase64(emailPin) + "</EMAILPIN>" +
			 "<TSCROLLID>" + scrollId + "</TSCROLLID>" +
			 "<USERTYPE>" + "P" + "</USERTYPE>" +
			 "<PRIMUSER>" + "" + "</PRIMUSER>" +
			 "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>" +
			 "<TRNDATE>" + trnDate + "</TRNDATE>" +
			 "<MODULETYPE>" + "23" + "</MODULETYPE>" +
			 "<ATTEMPTNO>" + "0" + "</ATTEMPTNO>" +
			 "<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>" +
			 "<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>" +
			 "<MNOCODE>" + mnoCode + "</MNOCODE>" +
			 "<DRACNO>" + dracNo + "</DRACNO>" +
			 "<MPESAMOBILENO>"+ mpesaMobileNo + "</MPESAMOBILENO>" +
			 "<AMOUNT>" + amount + "</AMOUNT>" +
			 "<GENPIN>" + "0" + "</GENPIN>" +
			 "<GENTRN>" + "0" + "</GENTRN>" +
			 		requestFooter +
			 		"</VSTLREQUEST>";
	}
	final String buildPreviewRequest() {
		return "<VSTLREQUEST>" +
			 "<REQUESTTYPE>" + "TRANSFERMPESAB2C" + "</REQUESTTYPE>" +
			 "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
			 "<PROGID>" + "141" + "</PROGID>" +
			 "<CHANNEL>" + "MB" + "</CHANNEL>" +
			 "<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>" +
			 "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>" +
			 "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
			 "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
			 "<CUSTID>" + customerId + "</CUSTID>" +
			 "<EMAILID>" + emailId + "</EMAILID>" +
			 "<CELLNO>" + cellNo + "</CELLNO>" +
			 "<PROVIDER>" + provider + "</PROVIDER>" +
			 "<BANKNAME>" + "" + "</BANKNAME>" +
			 "<TPIN>" + userAlphaCode + "</TPIN>" +
			 "<EMAILPIN>" + "" + "</EMAILPIN>" +
			 "<TSCROLLID>" + "" + "</TSCROLLID>" +
			 "<USERTYPE>" + "P" + "</USERTYPE>" +
			 "<PRIMUSER>" + "" + "</PRIMUSER>" +
			 "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>" +
			 "<TRNDATE>" + trnDate + "</TRNDATE>" +
			 "<MODULETYPE>" + "23" + "</MODULETYPE>" +
			 "<ATTEMPTNO>" + "0" + "</ATTEMPTNO>" +
			 "<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>" +
			 "<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>" +
			 "<MNOCODE>" + mnoCode + "</MNOCODE>" +
			 "<DRACNO>" + dracNo + "</DRACNO>" +
			 "<MPESAMOBILENO>" + mpesaMobileNo + "</MPESAMOBILENO>" +
			 "<AMOUNT>" + amount + "</AMOUNT>" +
			 "<GENPIN>" + "1" + "</GENPIN>" +
			 "<GENTRN>" + "0" + "</GENTRN>" +
			 "<PREVIEW>" + "1" + "</PREVIEW>" +
			 	requestFooter +
			 	"</VSTLREQUEST>";
	}
}// end activity
