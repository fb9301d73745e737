/*
 * Runs a screen that registers or deregisters an account for RRA by posting XML requests to a
 * banking web service. On start it loads the eligible accounts, then fetches the current RRA
 * details, which pick register or deregister mode and prefill the NID, TIN and phone fields. The
 * primary button sends a preview request, and the server answers with an OTPID and sends an OTP.
 * The OTP form then submits the typed code with that OTPID to complete the change. Each request is
 * built, hashed and posted on a worker thread. The result reaches the UI through a Handler that
 * reads the shared responseXml and errorMessage fields.
 */
package com.torletec;

import org.apache.http.HttpEntity;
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
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.ViewIds;
import app.resources.ResourceIds;
import resources.LayoutIds;
import app.resources.ResourceIds2;




public class RRARegister extends BankActivity
{
	private static final String TAG = AirtelRegister.class.getSimpleName();
	
	/**
	 * Non-cancelable indeterminate dialog shown for the length of each network call, so the user
	 * cannot start a second request that would overwrite the shared request and response fields.
	 */
	ProgressDialog progressDialog;
	/**
	 * Builder for errors the user can dismiss and then retry; its OK button only closes the
	 * dialog.
	 */
	private AlertDialog.Builder messageDialog;
	/**
	 * Builder whose OK button also finishes the activity; used for load failures and for the final
	 * success message.
	 */
	private AlertDialog.Builder closeDialog;
	/**
	 * Written by whichever worker thread ran last and read by its Handler on the UI thread; the
	 * text is uppercased, so values parsed from it, such as RESULTDESC, come back uppercase.
	 */
	String responseXml = null;
	/**
	 * An empty string means success; each worker path assigns it before sending its Handler
	 * message, so the Handler never reads the initial null.
	 */
	String errorMessage = null;
	
	private FrameLayout inputLayout;
	private FrameLayout otpLayout;
	private Spinner accountSpinner;
	private Button primaryButton;
	private Button otpSubmitButton;
	private TextView titleView;
	private TextView tinView;
	private TextView phoneView;
	private TextView nidView;
	private EditText otpEditText;
	private TextView nidLabel;
	private TextView accountLabel;
	private TextView phoneLabel;
	private TextView tinLabel;
	
	/**
	 * Backed directly by accountLabels, so it must be notified after the worker thread appends
	 * accounts.
	 */
	ArrayAdapter accountAdapter;
	
	private Context context = this;
	
	/**
	 * Reassigned on each worker thread: first the plain XML, then the same XML with its hash
	 * appended by appendChecksum.
	 */
	private String requestXml = "";
	private String requestHash = "";
	
	/**
	 * OTPID from the preview response, echoed back in the submit request.
	 */
	private String otpId = "";
	/**
	 * ISREG from the details response; "1" makes both REGRRA requests use UPDATEMODE 1, while
	 * anything else, including the initial empty string, gives UPDATEMODE 0.
	 */
	private String isRegistered = "";
	
	/**
	 * Parallel lists indexed by spinner position: index 0 holds the prompt or a "0" placeholder,
	 * and each eligible account adds one entry to every list, so spinner position n maps to index
	 * n in accountNumbers.
	 */
	private ArrayList emails = new ArrayList();
	private ArrayList accountNumbers = new ArrayList();
	private ArrayList accountLabels = new ArrayList();
	private ArrayList baseTypes = new ArrayList();
	private ArrayList currencyCodes = new ArrayList();
	private ArrayList wallets = new ArrayList();
	private ArrayList fvrCodes = new ArrayList();
	private ArrayList accountNames = new ArrayList();
	private ArrayList addresses = new ArrayList();
	private ArrayList cities = new ArrayList();
	private ArrayList countries = new ArrayList();
	private ArrayList mobiles = new ArrayList();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(LayoutIds.rraRegister);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		progressDialog.setCancelable(false);
		
		messageDialog = new AlertDialog.Builder(this);
		messageDialog.setTitle(ResourceIds2.dialogTitle);
		messageDialog.setCancelable(false);
		messageDialog.setNeutralButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		closeDialog = new AlertDialog.Builder(this);
		closeDialog.setTitle(ResourceIds2.dialogTitle);
		closeDialog.setCancelable(false);
		closeDialog.setNeutralButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				finish();
			}
		});
		
		// Clearing and then re-adding the placeholders leaves every list with exactly one entry
		// before accounts load.
		accountNumbers.clear();
		accountLabels.clear();
		emails.clear();
		baseTypes.clear();
		currencyCodes.clear();
		wallets.clear();
		fvrCodes.clear();
		accountNames.clear();
		addresses.clear();
		cities.clear();
		countries.clear();
		mobiles.clear();
		
		// Position 0 is the prompt, which the primary button rejects, so real accounts start at
		// index 1.
		accountNumbers.add(0, getString(ResourceIds2.selectAccountPrompt));
		accountLabels.add(0, getString(ResourceIds2.selectAccountPrompt));
		emails.add(0, "0");
		baseTypes.add(0, "0");
		currencyCodes.add(0, "0");
		wallets.add(0, "0");
		fvrCodes.add(0, "0");
		accountNames.add(0, "0");
		addresses.add(0, "0");
		cities.add(0, "0");
		countries.add(0, "0");
		mobiles.add(0, "0");
		
		titleView = (TextView) findViewById(ResourceIds.titleView);
		tinView = (TextView) findViewById(ResourceIds.tinView);
		phoneView = (TextView) findViewById(ResourceIds.phoneView);
		nidView = (TextView) findViewById(ResourceIds.nidView);
		inputLayout = (FrameLayout) findViewById(ResourceIds.inputLayout);
		otpLayout = (FrameLayout) findViewById(ResourceIds.otpLayout);
		otpEditText = (EditText) findViewById(ResourceIds.otpEditText);
		nidLabel = (TextView) findViewById(ResourceIds.nidLabel);
		accountLabel = (TextView) findViewById(ResourceIds.accountLabel);
		phoneLabel = (TextView) findViewById(ResourceIds.phoneLabel);
		tinLabel = (TextView) findViewById(ResourceIds.tinLabel);
		
		accountSpinner = (Spinner) findViewById(ResourceIds.accountSpinner);
		// The adapter keeps a reference to accountLabels itself, which is why accounts appended
		// later appear once notifyDataSetChanged runs.
		accountAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, accountLabels);
		accountSpinner.setAdapter(accountAdapter);

		primaryButton = (Button) findViewById(ResourceIds.primaryButton);
		otpSubmitButton = (Button) findViewById(ResourceIds.otpSubmitButton);
		
		((ImageView)findViewById(ResourceIds.backButton)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		((ImageView)findViewById(ResourceIds.exitButton)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showExitDialog(RRARegister.this);
			}
		});
		
		primaryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Position 0 is the prompt entry, not an account.
				if(accountSpinner.getSelectedItemPosition() == 0)
				{
					messageDialog.setMessage("Please select Account Number");
					messageDialog.show();
					return;
				}
				
				progressDialog.show();
		
				// Created on the UI thread inside the click, so handleMessage runs there and may
				// touch views; the worker only signals it with an empty message after setting
				// errorMessage and responseXml.
				final Handler responseHandler = new Handler()
				{
					public void handleMessage(Message msg)
					{
						super.handleMessage(msg);
		
						progressDialog.dismiss();
		
						if(errorMessage.length() > 0)
						{
							messageDialog.setMessage(errorMessage);
							messageDialog.show();
							return;
						}
						
						// Stored for the submit request, which must follow this preview.
						otpId = parseTagValueChecked(responseXml, "OTPID");
						
						// Swaps the input form for the OTP form and copies the entered values into
						// labels so the user can confirm them.
						inputLayout.setVisibility(View.GONE);
						otpLayout.setVisibility(View.VISIBLE);
						
						nidLabel.setText(nidView.getText().toString());
						accountLabel.setText(accountSpinner.getSelectedItem().toString());
						tinLabel.setText(tinView.getText().toString());
						phoneLabel.setText(phoneView.getText().toString());
						
						messageDialog.setMessage("Otp sent to registered email id/ Phone number.");
						messageDialog.show();
					}
				};
		
				Thread responseThread = new Thread()
				{
					public void run()
					{
						// Reads the current view values and spinner position from the worker
						// thread, then hashes the XML with sha512Hash and appends that hash.
						requestXml = buildRegisterPreviewRequest();
						requestHash = BankActivity.sha512Hash(requestXml);
						requestXml = BankActivity.appendChecksum(requestXml, requestHash);
		
						try
						{
							HttpClient httpClient = BankActivity.createHttpClient();
							HttpParams requestParams = httpClient.getParams();
							// 2 * 60 * 1000 ms sets two-minute limits both for connecting and for
							// waiting on data.
							HttpConnectionParams.setConnectionTimeout(requestParams, 2 * 60 * 1000);
							HttpConnectionParams.setSoTimeout(requestParams, 2 * 60 * 1000);
							HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/CoreAccounts.asmx/RegisterRRA");
							List postParams = new ArrayList();
							postParams.add(new BasicNameValuePair("strRequest", requestXml));
							httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
							HttpEntity responseEntity = httpClient.execute(httpPost).getEntity();
							if(responseEntity != null)
							{
								responseXml = EntityUtils.toString(responseEntity).toUpperCase();
								// An HTML error page means the server failed; it is reported as a connection error
								if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
								{
									errorMessage = getResources().getString(ResourceIds2.connectionError);
									responseHandler.sendEmptyMessage(0);
									return;
								}
							}
							Log.d(TAG, "get account no response received");
							// A RESULTCODE of "0" is success; any other code shows the server's
							// RESULTDESC.
							if(parseTagValueChecked(responseXml, "RESULTCODE").equals("0"))
							{
								errorMessage = "";
								responseHandler.sendEmptyMessage(0);
							}
							else
							{
								errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
								responseHandler.sendEmptyMessage(0);
							}
						}
						catch(Exception e)
						{
							// Any exception, a timeout included, is shown as the generic
							// connection error through the same Handler.
							e.printStackTrace();
							
							errorMessage = getResources().getString(ResourceIds2.connectionError);
							responseHandler.sendEmptyMessage(0);
						}
					}
				};
		
				responseThread.start();
			}
		});
		
		otpSubmitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(TextUtils.isEmpty(otpEditText.getText().toString()))
				{
					messageDialog.setMessage(getString(ResourceIds2.otpRequiredMessage));
					messageDialog.show();
					return;
				}
				
				progressDialog.show();
		
				final Handler responseHandler = new Handler()
				{
					public void handleMessage(Message msg)
					{
						super.handleMessage(msg);
		
						progressDialog.dismiss();
		
						if(errorMessage.length() > 0)
						{
							messageDialog.setMessage(errorMessage);
							messageDialog.show();
							return;
						}
						
						// Success uses closeDialog, so pressing OK ends the activity.
						closeDialog.setMessage("Your request has been registered successfully.");
						closeDialog.show();
					}
				};
		
				Thread responseThread = new Thread()
				{
					public void run()
					{
						// Unlike the preview, this request carries the typed OTP and the OTPID
						// saved from the preview step.
						requestXml = buildRegisterSubmitRequest();
						requestHash = BankActivity.sha512Hash(requestXml);
						requestXml = BankActivity.appendChecksum(requestXml, requestHash);
		
						try
						{
							HttpClient httpClient = BankActivity.createHttpClient();
							HttpParams requestParams = httpClient.getParams();
							HttpConnectionParams.setConnectionTimeout(requestParams, 2 * 60 * 1000);
							HttpConnectionParams.setSoTimeout(requestParams, 2 * 60 * 1000);
							HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/CoreAccounts.asmx/RegisterRRA");
							List postParams = new ArrayList();
							postParams.add(new BasicNameValuePair("strRequest", requestXml));
							httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
							HttpEntity responseEntity = httpClient.execute(httpPost).getEntity();
							if(responseEntity != null)
							{
								responseXml = EntityUtils.toString(responseEntity).toUpperCase();
								// An HTML error page means the server failed; it is reported as a connection error
								if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
								{
									errorMessage = getResources().getString(ResourceIds2.connectionError);
									responseHandler.sendEmptyMessage(0);
									return;
								}
							}
							Log.d(TAG, "get account no response received");
							if(parseTagValueChecked(responseXml, "RESULTCODE").equals("0"))
							{
								errorMessage = "";
								responseHandler.sendEmptyMessage(0);
							}
							else
							{
								errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
								responseHandler.sendEmptyMessage(0);
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
							
							errorMessage = getResources().getString(ResourceIds2.connectionError);
							responseHandler.sendEmptyMessage(0);
						}
					}
				};
		
				responseThread.start();
			}
		});
		
		// Starts the load chain: accounts first, then RRA details from that Handler, so the
		// details never load before the spinner list is filled.
		loadAccountNumbers();
	}
	
	/**
	 * Fetches the active account list on a worker thread and appends each eligible account to the
	 * parallel lists. On success its Handler chains to loadRraDetails; on failure closeDialog ends
	 * the screen.
	 */
	private void loadAccountNumbers()
	{
		progressDialog.show();
		
		final Handler responseHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);

				progressDialog.dismiss();
				// Notified on the UI thread before the error check, so the spinner shows whatever
				// the worker appended even if it failed partway through the list.
				accountAdapter.notifyDataSetChanged();

				if(errorMessage.length() > 0)
				{
					closeDialog.setMessage(errorMessage);
					closeDialog.show();
					return;
				}
				loadRraDetails();
			}
		};
		
		Thread responseThread = new Thread()
		{
			public void run()
			{
				requestXml = buildAccountListRequest();
				requestHash = BankActivity.sha512Hash(requestXml);
				requestXml = BankActivity.appendChecksum(requestXml, requestHash);

				try
				{
					HttpClient httpClient = BankActivity.createHttpClient();
					HttpParams requestParams = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(requestParams, 2 * 60 * 1000);
					HttpConnectionParams.setSoTimeout(requestParams, 2 * 60 * 1000);
					HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/CoreAccounts.asmx/GetActiveAcNoList");
					List postParams = new ArrayList();
					postParams.add(new BasicNameValuePair("strRequest", requestXml));
					httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
					HttpEntity responseEntity = httpClient.execute(httpPost).getEntity();
					if(responseEntity != null)
					{
						responseXml = EntityUtils.toString(responseEntity).toUpperCase();
						// An HTML error page means the server failed; it is reported as a connection error
						if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
						{
							errorMessage = getResources().getString(ResourceIds2.connectionError);
							responseHandler.sendEmptyMessage(0);
							return;
						}
					}
					Log.d(TAG, "get account no response received");
					if(parseTagValueChecked(responseXml, "RESULTCODE").equals("0"))
					{
						// A non-numeric COUNT throws NumberFormatException, which the catch
						// reports as a connection error.
						int count = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT"));
						// Account tags are numbered from 1 up to COUNT, such as ACNO1, ACNO2.
						for(int i = 1; i <= count; i++)
						{
							// Only accounts of base type 2, 3 or 4 can be chosen
							if(parseTagValueChecked(responseXml, "BASETYPE" + i).toString().equalsIgnoreCase("2") || parseTagValueChecked(responseXml, "BASETYPE" + i).toString().equalsIgnoreCase("3") || parseTagValueChecked(responseXml, "BASETYPE" + i).toString().equalsIgnoreCase("4"))
							{
								// Skipped accounts leave no gap, so spinner positions differ from
								// the server's numbering: with COUNT 3 and base types 1, 2, 4,
								// ACNO2 lands at index 1 and ACNO3 at index 2.
								emails.add(parseTagValueChecked(responseXml, "EMAIL" + i));
								accountNumbers.add(parseTagValueChecked(responseXml, "ACNO" + i));
								// The spinner shows "ACNO - ACNAME", while accountNumbers keeps
								// the bare number that the requests send.
								accountLabels.add(parseTagValueChecked(responseXml, "ACNO" + i) + " - " + parseTagValueChecked(responseXml, "ACNAME" + i));
								baseTypes.add(parseTagValueChecked(responseXml, "BASETYPE" + i));
								currencyCodes.add(parseTagValueChecked(responseXml, "CURRENCYCODE" + i));
								wallets.add(parseTagValueChecked(responseXml, "WALLET" + i));
								fvrCodes.add(parseTagValueChecked(responseXml, "FVR" + i));
								accountNames.add(parseTagValueChecked(responseXml, "ACNAME" + i));
								addresses.add(parseTagValueChecked(responseXml, "ADDRESS" + i));
								cities.add(parseTagValueChecked(responseXml, "CITY" + i));
								countries.add(parseTagValueChecked(responseXml, "COUNTRY" + i));
								mobiles.add(parseTagValueChecked(responseXml, "MOBILE" + i));
							}
						}
						errorMessage = "";
						responseHandler.sendEmptyMessage(0);
					}
					else
					{
						errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
						responseHandler.sendEmptyMessage(0);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					
					errorMessage = getResources().getString(ResourceIds2.connectionError);
					responseHandler.sendEmptyMessage(0);
				}
			}
		};

		responseThread.start();
	}
	
	/**
	 * Builds the GETACTIVEACNOLIST request. UNIQUEREQNO gets a fresh random UUID on each call, and
	 * the inherited userAlphaCode, customerId and requestFooter fill the user fields and trailing
	 * elements.
	 */
	private String buildAccountListRequest()
	{
		return "<VSTLREQUEST>"
		+ "<REQUESTTYPE>GETACTIVEACNOLIST</REQUESTTYPE>"
		+ "<ISFOREX>1</ISFOREX>"
		+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
		+ "<PROGID>312</PROGID>"
		+ "<CHANNEL>MB</CHANNEL>"
		+ "<SUBCHANNEL>MB</SUBCHANNEL>"
		+ "<APPSERVLOG>APP1</APPSERVLOG>"
		+ "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
		+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
		+ "<CUSTID>" + customerId + "</CUSTID>"
		+ "<CUSTOMERGROUP>0</CUSTOMERGROUP>"
		+ requestFooter
		+ "</VSTLREQUEST>";
	}
	
	/**
	 * Fetches RRA details on a worker thread. Its Handler sets register or deregister mode from
	 * ISREG and prefills NID, TIN and phone, or ends the screen via closeDialog on error.
	 */
	private void loadRraDetails()
	{
		progressDialog.show();
		
		final Handler responseHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);

				progressDialog.dismiss();

				if(errorMessage.length() == 0)
				{
					isRegistered = parseTagValueChecked(responseXml, "ISREG");
					// In deregister mode the spinner is locked to the account the server returns
					// in ACNO, found by value in accountNumbers, so the user cannot pick another.
					if(parseTagValueChecked(responseXml, "ISREG").equalsIgnoreCase("1"))
					{
						titleView.setText("RRA Deregister");
						primaryButton.setText("Deregister");
						accountSpinner.setSelection(accountNumbers.indexOf(parseTagValueChecked(responseXml, "ACNO")));
						accountSpinner.setEnabled(false);
					}
					else
					{
						titleView.setText("RRA Register");
						primaryButton.setText("Register");
						// In register mode the user picks any eligible account.
						accountSpinner.setEnabled(true);
					}
					nidView.setText(parseTagValueChecked(responseXml, "NID"));
					tinView.setText(parseTagValueChecked(responseXml, "TIN"));
					phoneView.setText(parseTagValueChecked(responseXml, "PHNO"));
				}
				else
				{
					closeDialog.setMessage(errorMessage);
					closeDialog.show();
				}
			}
		};
		
		Thread responseThread = new Thread()
		{
			public void run()
			{
				requestXml = buildRraDetailsRequest();
				requestHash = BankActivity.sha512Hash(requestXml);
				requestXml = BankActivity.appendChecksum(requestXml, requestHash);

				try
				{
					HttpClient httpClient = BankActivity.createHttpClient();
					HttpParams requestParams = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(requestParams, 2 * 60 * 1000);
					HttpConnectionParams.setSoTimeout(requestParams, 2 * 60 * 1000);
					HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/CoreAccounts.asmx/GetRRADetails");
					List postParams = new ArrayList();
					postParams.add(new BasicNameValuePair("strRequest", requestXml));
					httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
					HttpEntity responseEntity = httpClient.execute(httpPost).getEntity();
					if(responseEntity != null)
					{
						responseXml = EntityUtils.toString(responseEntity).toUpperCase();
						// An HTML error page means the server failed; it is reported as a connection error
						if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
						{
							errorMessage = getResources().getString(ResourceIds2.connectionError);
							responseHandler.sendEmptyMessage(0);
							return;
						}
					}
					if(parseTagValueChecked(responseXml, "RESULTCODE").equals("0"))
					{
						errorMessage = "";
						responseHandler.sendEmptyMessage(0);
					}
					else
					{
						errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
						responseHandler.sendEmptyMessage(0);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					
					errorMessage = getResources().getString(ResourceIds2.connectionError);
					responseHandler.sendEmptyMessage(0);
				}
			}
		};

		responseThread.start();
	}
	
	/**
	 * Same envelope as the account list request, but with REQUESTTYPE RRADET and PROGID 363.
	 */
	private String buildRraDetailsRequest()
	{
		return "<VSTLREQUEST>"
		+ "<REQUESTTYPE>RRADET</REQUESTTYPE>"
		+ "<ISFOREX>1</ISFOREX>"
		+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
		+ "<PROGID>363</PROGID>"
		+ "<CHANNEL>MB</CHANNEL>"
		+ "<SUBCHANNEL>MB</SUBCHANNEL>"
		+ "<APPSERVLOG>APP1</APPSERVLOG>"
		+ "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
		+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
		+ "<CUSTID>" + customerId + "</CUSTID>"
		+ "<CUSTOMERGROUP>0</CUSTOMERGROUP>"
		+ requestFooter
		+ "</VSTLREQUEST>";
	}
	
	/**
	 * Preview step: PREVIEW 1 with GENPIN 1, an empty EMAILPIN and OTPID 0. A success here leads
	 * the Handler to report that an OTP was sent and to store the returned OTPID.
	 */
	private String buildRegisterPreviewRequest()
	{
		String update = "<UPDATEMODE>0</UPDATEMODE>";
		if(isRegistered.equalsIgnoreCase("1"))
		{
			update = "<UPDATEMODE>1</UPDATEMODE>";
		}
		
		// The account number is read by spinner position from accountNumbers. TIN, NID and PHNO
		// are HTML-encoded so that characters such as & or < in user input do not break the XML.
		return "<VSTLREQUEST>"
		+ "<REQUESTTYPE>REGRRA</REQUESTTYPE>"
		+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
		+ "<PROGID>363</PROGID>"
		+ "<CHANNEL>MB</CHANNEL>"
		+ "<SUBCHANNEL>MB</SUBCHANNEL>"
		+ "<APPSERVLOG>APP1</APPSERVLOG>"
		+ "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
		+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
		+ "<CUSTID>" + customerId + "</CUSTID>"
		+ "<CUSTOMERGROUP>0</CUSTOMERGROUP>"
		+ "<TPIN>" + userAlphaCode + "</TPIN>"
		+ "<EMAILPIN></EMAILPIN>"
		+ "<TRNDATE>" + trnDate + "</TRNDATE>"
		+ "<ATTEMPTNO>0</ATTEMPTNO>"
		
		+ "<PREVIEW>1</PREVIEW>"
		+ "<GENERATE>0</GENERATE>"
		+ "<GENPIN>1</GENPIN>"
		+ "<GENTRN>0</GENTRN>"
		+ "<STATUS>0</STATUS>"
		
		+ "<EMAILID>" + emailId + "</EMAILID>"
		+ "<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED><OTPID>0</OTPID>"
		+ "<SMSPWDREQ>1</SMSPWDREQ>"
		+ update
		+ "<ACNO>" + accountNumbers.get(accountSpinner.getSelectedItemPosition()) + "</ACNO>"
		+ "<TIN>" + TextUtils.htmlEncode(tinView.getText().toString()) + "</TIN>"
		+ "<NID>" + TextUtils.htmlEncode(nidView.getText().toString()) + "</NID>"
		+ "<PHNO>" + TextUtils.htmlEncode(phoneView.getText().toString()) + "</PHNO>"
		+ "<CELLNO>" + cellNo + "</CELLNO>"
		+ requestFooter
		+ "</VSTLREQUEST>";
	}
	
	/**
	 * Final step: PREVIEW 0 and GENPIN 0, with the typed OTP passed through xorEncodeBase64 into
	 * EMAILPIN and the stored otpId in OTPID.
	 */
	private String buildRegisterSubmitRequest()
	{
		String update = "<UPDATEMODE>0</UPDATEMODE>";
		if(isRegistered.equalsIgnoreCase("1"))
		{
			update = "<UPDATEMODE>1</UPDATEMODE>";
		}
		
		// Account, TIN, NID and phone are read again from the views. The input form is hidden by
		// then, so they still hold the values shown for confirmation.
		return "<VSTLREQUEST>"
		+ "<REQUESTTYPE>REGRRA</REQUESTTYPE>"
		+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
		+ "<PROGID>363</PROGID>"
		+ "<CHANNEL>MB</CHANNEL>"
		+ "<SUBCHANNEL>MB</SUBCHANNEL>"
		+ "<APPSERVLOG>APP1</APPSERVLOG>"
		+ "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
		+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
		+ "<CUSTID>" + customerId + "</CUSTID>"
		+ "<CUSTOMERGROUP>0</CUSTOMERGROUP>"
		+ "<TPIN>" + userAlphaCode + "</TPIN>"
		+ "<EMAILPIN>" + xorEncodeBase64(otpEditText.getText().toString()) + "</EMAILPIN>"
		+ "<TRNDATE>" + trnDate + "</TRNDATE>"
		+ "<ATTEMPTNO>0</ATTEMPTNO>"
		
		+ "<PREVIEW>0</PREVIEW>"
		+ "<GENERATE>0</GENERATE>"
		+ "<GENPIN>0</GENPIN>"
		+ "<GENTRN>0</GENTRN>"
		+ "<STATUS>0</STATUS>"
		
		+ "<EMAILID>" + emailId + "</EMAILID>"
		+ "<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>"
		+ "<SMSPWDREQ>1</SMSPWDREQ>"
		+ update
		+ "<ACNO>" + accountNumbers.get(accountSpinner.getSelectedItemPosition()) + "</ACNO>"
		+ "<TIN>" + TextUtils.htmlEncode(tinView.getText().toString()) + "</TIN>"
		+ "<OTPID>" + otpId + "</OTPID>"
		+ "<NID>" + TextUtils.htmlEncode(nidView.getText().toString()) + "</NID>"
		+ "<PHNO>" + TextUtils.htmlEncode(phoneView.getText().toString()) + "</PHNO>"
		+ "<CELLNO>" + cellNo + "</CELLNO>"
		+ requestFooter
		+ "</VSTLREQUEST>";
	}
}
